/*
 * Base fragment that gives subclasses a shared processing dialog, a visibility flag and empty
 * hooks that subclasses may override. showProcessDialog and dismissProcessDialog share the dlg
 * field: show removes any dialog it still holds before adding a new one tagged "process", and
 * dismiss removes the dialog and clears the field. Both methods swallow every exception, so a
 * failed fragment transaction leaves no trace.
 */
package com.callerel.videoeditor.framgent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.callerel.videoeditor.R;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.lib.activity.ProcessDialog;

public class BaseFragment extends Fragment {
    /**
     * Holds the processing dialog from showProcessDialog until dismissProcessDialog; null when
     * none is held.
     */
    protected ProcessDialog dlg;
    /**
     * Set by the owner through setUserVisible; FindDraftFragment reads it to decide when to start
     * loading its ad.
     */
    public boolean isUserVisible;

    protected void dismissProcessDialog(FragmentManager fragmentManager) {
        try {
            if (this.dlg != null) {
                // dismissAllowingStateLoss avoids the failure a normal dismiss raises after state
                // is saved; the transaction that follows also removes the fragment from the
                // manager.
                this.dlg.dismissAllowingStateLoss();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this.dlg);
                transaction.commit();
                this.dlg = null;
            }
        } catch (Exception unused) {
        }
    }

    public boolean isUserVisible() {
        return this.isUserVisible;
    }

    public void notifyItemChanged(MediaItemInfo mediaItemInfo) {
    }

    public void notifySelectDataSetChanged() {
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    public void selectAllCheck() {
    }

    public void setUserVisible(boolean userVisible) {
        this.isUserVisible = userVisible;
    }

    /**
     * Removes any dialog still held, so one processing dialog at most is attached, then builds a
     * new one with the processing string under the "text" argument key.
     */
    protected void showProcessDialog(FragmentManager fragmentManager) {
        try {
            if (this.dlg != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this.dlg);
                transaction.commit();
                this.dlg = null;
            }
            if (this.dlg == null) {
                this.dlg = new ProcessDialog();
                Bundle bundle = new Bundle();
                bundle.putString("text", getResources().getString(R.string.dlg_processing));
                this.dlg.setArguments(bundle);
            }
            this.dlg.show(fragmentManager, "process");
        } catch (Exception unused) {
        }
    }

    /**
     * Empty by default; FindDraftFragment overrides it to return the label for its select-all
     * control.
     */
    public String getSelectState() {
        return "";
    }
}
