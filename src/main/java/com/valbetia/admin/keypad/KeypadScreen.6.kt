package com.valbetia.admin.keypad

import android.view.SoundEffectConstants
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Must be called inside a Row. The label is also the value passed to onAction, so the visible text
 * and the emitted key are always the same.
 */
@Composable
fun RowScope.KeypadButton(
    text: String,
    modifier: Modifier = Modifier,
    onAction: (String) -> Unit,
    onLongAction: (() -> Unit)? = null,
    containerColor: Color? = null,
    contentColor: Color? = null,
    shape: Shape = RoundedCornerShape(8.dp),
    onClickSound: (() -> Unit)? = null,
    colors: KeypadColors,
    isAction: Boolean = false,
) {
    val view = LocalView.current
    
    // 决定背景色：显式传入 > 动作键颜色 > 普通键颜色
    val finalContainerColor = containerColor ?: if (isAction) colors.actionButton else colors.button
    
    // A tap plays the system click, then the optional extra sound, then onAction. Any exception
    // from playSoundEffect is swallowed so the key action still runs. Long press does nothing when
    // onLongAction is null.
    Surface(
        modifier = modifier.combinedClickable(
            onClick = {
                try { view.playSoundEffect(SoundEffectConstants.CLICK) } catch (t: Throwable) { }
                onClickSound?.invoke()
                onAction(text)
            },
            onLongClick = onLongAction
        ),
        shape = shape,
        color = finalContainerColor,
        contentColor = contentColor ?: colors.text
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = text, 
                fontSize = 12.sp, 
                textAlign = TextAlign.Center, 
                lineHeight = 14.sp
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun KeypadScreenPreview() {
    MaterialTheme { KeypadScreen(modifier = Modifier) }
}
