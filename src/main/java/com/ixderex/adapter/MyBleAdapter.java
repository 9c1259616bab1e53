/*
 * Shows discovered Bluetooth devices, one row each with name and address, from a list the caller
 * owns. getView inflates item_ble_device only when no row can be reused and caches its two
 * TextViews in a ViewHolder stored as the view's tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.ixderex.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Bluetooth search list: device name and address. setData keeps the caller's list,
 * so the screen adds devices to it and only calls notifyDataSetChanged.
 */
public class MyBleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<BluetoothDevice> mList = new ArrayList<BluetoothDevice>();

    public MyBleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the reference without copying, so devices added to that list appear after the adapter
     * is notified.
     */
    public void setData(List<BluetoothDevice> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ble_device, parent, false);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_ble_name);
            holder.tv_address = convertView.findViewById(R.id.tv_ble_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = mList.get(position);
        // getName can be null for a device that reported no name; setText then shows an empty
        // field.
        holder.tv_name.setText(device.getName());
        holder.tv_address.setText(device.getAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}
