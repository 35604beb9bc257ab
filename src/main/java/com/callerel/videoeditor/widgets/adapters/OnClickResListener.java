package com.callerel.videoeditor.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

/**
 * Receives the resource the user tapped in a background list.
 */
public interface OnClickResListener {
    void onClick(WBRes res);
}
