package com.valbetia.admin.keypad

import android.media.AudioManager
import android.media.ToneGenerator
import android.view.SoundEffectConstants
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in is required because combinedClickable is marked experimental in Compose foundation.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Keypad(
    onDigit: (String) -> Unit,
    onAction: (String) -> Unit,
    showKeywords: Boolean,
    onToggleKeywords: () -> Unit,
    onKeywordSelected: (String) -> Unit,
    onCollapseKeywords: () -> Unit,
    numberText: String,
    amountText: String,
    selectedKeyword: String?,
    activeField: ActiveField,
    onSelectField: (ActiveField) -> Unit,
    isReverse: Boolean,
    colors: KeypadColors
) {
    val view = LocalView.current
    // Created once per composition lifetime rather than on every recomposition. Volume is on
    // ToneGenerator's 0–100 scale, played on the music stream.
    val toneGen = remember {
        ToneGenerator(AudioManager.STREAM_MUSIC, 70)
    }
    // Keyed on Unit, so release runs once, when the keypad leaves composition. It frees the
    // generator created by the remember above. Errors during release are ignored.
    DisposableEffect(Unit) {
        onDispose { try { toneGen.release() } catch (_: Throwable) {} }
    }
    // Remembered so the same lambda is handed to every button across recompositions. It captures
    // the view and tone generator from the first composition. The two sounds are guarded
    // separately so a failure in one still lets the other play.
    val playClick: () -> Unit = remember {
        {
            try { view.playSoundEffect(SoundEffectConstants.CLICK) } catch (_: Throwable) {}
            // Short 20 ms beep added to the system click. Any failure, such as a released
            // generator, is swallowed so a key press never crashes.
            try { toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 20) } catch (_: Throwable) {}
        }
    }

    // Each label doubles as the value passed to onKeywordSelected, so editing the text changes
    // what the caller receives.
    val keywordButtons1 = listOf(
        "\u101b\u103e\u1031\u1037\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u101c\u101a\u103a\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u1014\u1031\u102c\u1000\u103a\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u1018\u101b\u102d\u1010\u103a",
        "\u1011\u103d\u102d\u102f\u1004\u103a"
    )
    val keywordButtons2 = listOf(
        "\u1011\u102d\u1015\u103a",
        "\u101c\u101a\u103a",
        "\u1014\u1031\u102c\u1000\u103a",
        "\u1021\u1015\u102b",
        "\u101b\u102c\u1015\u103c\u100a\u103a."
    )

    Column(
        modifier = Modifier
            .background(colors.background)
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Top row: Number and Amount fields + Keyword display
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Number field
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .combinedClickable(
                        onClick = { onSelectField(ActiveField.Number) }
                    ),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp,
                border = BorderStroke(1.dp, if (activeField == ActiveField.Number) Color.Red else Color.Black)
            ) {
                Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    // The placeholder is display only. numberText itself stays empty.
                    Text(
                        text = if (numberText.isEmpty()) "\u1002\u100f\u1014\u103a\u1038" else numberText,
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            }

            // Keyword display field
            Surface(
                modifier = Modifier.weight(0.8f),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Reverse mode overrides the selected keyword. This parses as if (isReverse)
                    // "R" else (selectedKeyword ?: placeholder), so the placeholder appears only
                    // when reverse is off and no keyword is chosen.
                    val keywordDisplay = if (isReverse) "R" else selectedKeyword ?: "\u1012\u1032\u1037"
                    Text(
                        text = keywordDisplay,
                        color = Color.Black,
                        fontSize = 12.sp
                    )
                }
            }

            // Amount field
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .combinedClickable(
                        onClick = { onSelectField(ActiveField.Amount) }
                    ),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp,
                border = BorderStroke(1.dp, if (activeField == ActiveField.Amount) Color.Red else Color.Black)
            ) {
                Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    // Showing "0" when empty is display only. amountText remains empty for the
                    // caller.
                    Text(
                        text = if (amountText.isEmpty()) "0" else amountText,
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // Keyword rows
        KeypadRow(keywordButtons1, { onKeywordSelected(it) }, playClick, colors)
        KeypadRow(keywordButtons2, { onKeywordSelected(it) }, playClick, colors)

        // One modifier is reused by every key in the four grid rows. aspectRatio makes
        // width/height 1.4, e.g. a 70 dp wide key is 50 dp tall.
        val buttonModifier = Modifier.weight(1f).aspectRatio(1.4f)

        // Row 1: keyword, 1, 2, 3, Reverse
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("\u101b\u103e\u1031\u1037\u1015\u1030\u1038", buttonModifier, { onKeywordSelected("\u101b\u103e\u1031\u1037\u1015\u1030\u1038") }, playSound = playClick, colors = colors)
            KeypadButton("1", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("2", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("3", buttonModifier, onDigit, playSound = playClick, colors = colors)
            // The fixed "R" action name is sent here. Reverse state itself is kept by the caller
            // and comes back through isReverse.
            KeypadButton("R", buttonModifier, { onAction("R") }, playSound = playClick, colors = colors, isLastColumn = true)
        }

        // Row 2: keyword, 4, 5, 6, /
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("\u1014\u1031\u102c\u1000\u103a\u1015\u1030\u1038", buttonModifier, { onKeywordSelected("\u1014\u1031\u102c\u1000\u103a\u1015\u1030\u1038") }, playSound = playClick, colors = colors)
            KeypadButton("4", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("5", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("6", buttonModifier, onDigit, playSound = playClick, colors = colors)
            // onAction is passed directly, so the action string is whatever KeypadButton supplies,
            // not a fixed name as with "R" or "OK".
            KeypadButton("/", buttonModifier, onAction, playSound = playClick, colors = colors, isLastColumn = true)
        }

        // Row 3: keyword, 7, 8, 9, Delete
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("\u1021\u1001\u103d", buttonModifier, { onKeywordSelected("\u1021\u1001\u103d") }, playSound = playClick, colors = colors)
            KeypadButton("7", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("8", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("9", buttonModifier, onDigit, playSound = playClick, colors = colors)
            // Tap sends DELETE and long press sends DELETE_ALL, the same pair as the first key of
            // the bottom row.
            KeypadButton("\u101b\u103e\u1004\u103a\u1038\u1015\u102b", buttonModifier, { onAction("DELETE") }, longPressAction = { onAction("DELETE_ALL") }, playSound = playClick, colors = colors, isLastColumn = true)
        }

        // Row 4: Delete, 0, 00, 000, OK
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Shares the delete behaviour with the last key of row 3 but uses the clear-button
            // colour.
            KeypadButton("\u1016\u103b\u1000\u103a", buttonModifier, { onAction("DELETE") }, longPressAction = { onAction("DELETE_ALL") }, color = colors.clearButton, playSound = playClick, colors = colors)
            KeypadButton("0", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("00", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("000", buttonModifier, onDigit, playSound = playClick, colors = colors)
            KeypadButton("OK", buttonModifier, { onAction("OK") }, color = colors.okButton, playSound = playClick, colors = colors)
        }
    }
}
