/*
 * Lists the names of Bluetooth devices already paired with the phone and returns the tapped name
 * to the caller as the extra "BTName" with RESULT_OK. discoverDevices gets the default adapter,
 * asks to turn Bluetooth on if it is off, and fills the list from the bonded devices.
 * onActivityResult runs it again when that enable request (code 0) returns OK.
 */
package com.zenberen.wageplus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Set;

public class BTList extends AppCompatActivity {
    TextView statusView;
    ListView deviceList;
    ArrayList<String> deviceNames = new ArrayList<>();
    BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> deviceAdapter;

    // find bluetooth
    public void discoverDevices(){
        try{
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null){
                statusView.setText("No bluetooth adapter available");
                return;
            }

            // The enable request is started, and the bonded list is read again once the user turns
            // Bluetooth on (onActivityResult).
            if(!bluetoothAdapter.isEnabled()){
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, 0);
            }

            // Names are appended to the deviceNames field, and the adapter and click listener are
            // set only when at least one paired device exists.
            Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();
            if(paired.size() > 0){
                for(BluetoothDevice device : paired){
                    deviceNames.add(device.getName());
                }

                // create adapter
                deviceAdapter = new ArrayAdapter<>(this, R.layout.row_bt_list, deviceNames);
                deviceList.setAdapter(deviceAdapter);

                // add click action
                deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The name is read from the tapped row's txtBTName view, so the row layout
                        // must provide that ID.
                        TextView txView = (TextView) view.findViewById(R.id.txtBTName);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("BTName", txView.getText().toString());
                        setResult(Activity.RESULT_OK, resultIntent);
                        BTList.this.finish();
                    }
                });
            }
            statusView.setText(paired.size() > 0 ? "Bluetooth device found." : "No paired Bluetooth device found.");
        }catch(Exception e){
            // Any exception is only printed, leaving the status text as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == RESULT_OK)
            discoverDevices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btlist);

        statusView = (TextView) findViewById(R.id.txtStatus);
        deviceList = (ListView) findViewById(R.id.lvBTDevices);
        // This runs after the views are bound, because discoverDevices writes to both of them.
        discoverDevices();
    }
}
