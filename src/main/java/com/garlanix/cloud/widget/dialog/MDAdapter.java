/*
 * Declares one hook for handing a LoadingDialog to an implementing object.
 */
package com.garlanix.cloud.widget.dialog;

public interface MDAdapter {

    void setDialog(LoadingDialog dialog);


}
