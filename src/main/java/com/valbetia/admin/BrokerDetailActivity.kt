/*
 * Hosts BrokerRecordsScreen for the broker name in the intent and rebuilds it on every resume, so
 * records changed in other activities appear when this one is shown again.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Shows one broker's records (BrokerRecordsScreen), read again each time it comes back. */
class BrokerDetailActivity : ComponentActivity() {
    companion object {
        const val EXTRA_BROKER_NAME = "broker_name"
    }

    private var resumes by mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty name rather than null.
        val name = intent.getStringExtra(EXTRA_BROKER_NAME).orEmpty()
        // key(resumes) throws away the screen's remembered state whenever resumes changes, so
        // BrokerRecordsScreen runs its reads afresh.
        setContent { MaterialTheme { key(resumes) { BrokerRecordsScreen(name) } } }
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after onCreate already moves this from 0 to 1.
        resumes++
    }
}
