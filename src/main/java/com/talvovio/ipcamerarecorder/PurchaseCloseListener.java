/*
 * Close handler for the purchase error dialog: any click, whatever the position, finishes the
 * purchase activity.
 */
package com.talvovio.ipcamerarecorder;

public class PurchaseCloseListener implements IpCameraRecorderApp.PermissionCallback {
    public final PremiumPurchaseFragment fragment;

    public PurchaseCloseListener(PremiumPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(int position) {
        fragment.activity.finish();
    }
}
