package plus.folder.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Main screen showing the device's IP, the connected client's IP and a connection status. It
 * listens for local broadcasts on App.CONNECTION_STATUS_FILTER, whose is_connected and remote_ip
 * extras update the labels and the single button. The button then either closes the WebSocket
 * connections through App or opens ScannerActivity to scan a code.
 */
public class MainActivity extends ActionBarActivity {

    private Button mServiceBtn;
    private App mApp;
    private TextView mDeviceIp;
    private TextView mConnectedIp;
    private BroadcastReceiver mReceiver;
    private TextView mLabel;
    private TextView mCurrentStatus;
    /**
     * Mirrors is_connected from the last broadcast and decides what the button does.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mApp = App.getInstance(this.getApplicationContext());

        // LocalBroadcastManager delivers on the main thread, after onCreate has returned, so the
        // views looked up below are already set when onReceive runs.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isConnected = intent.getBooleanExtra("is_connected", false);
                mConnectedIp.setText(intent.getStringExtra("remote_ip"));
                if(isConnected) {
                    mCurrentStatus.setText("Connected");
                    mServiceBtn.setText("Disconnect");
                } else {
                    mCurrentStatus.setText("Disconnected");
                    mServiceBtn.setText("Scan code");
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(App.CONNECTION_STATUS_FILTER));
        mDeviceIp = (TextView) findViewById(R.id.android_ip_value);
        mConnectedIp = (TextView) findViewById(R.id.remote_ip_value);
        mCurrentStatus = (TextView) findViewById(R.id.current_status);
        // Shows the IP cached in App at this moment; the label is not refreshed while the activity
        // stays open.
        mDeviceIp.setText(this.mApp.getIpAddress());
        mConnectedIp.setText("-");
        mServiceBtn = (Button) findViewById(R.id.startService);
        mServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnected) {
                    // Needs the WebSocket server that AppService created.
                    mApp.stopService();
                } else {
                    Intent i = new Intent(getApplicationContext(), ScannerActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so it no longer holds a reference to the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
