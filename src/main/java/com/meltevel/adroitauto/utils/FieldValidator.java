/*
 * Declares the checks a form screen relies on: each validator takes an EditText and a Context and
 * returns a boolean, and the error alert takes separate positive and negative click listeners.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public interface FieldValidator {

    boolean validateEmail(EditText mEtEmailAddr, Context ctxStr);

    boolean validateRquiredField(EditText mEtEmailAddr, Context ctxStr);

    void showErrorAlert(String titleStr, String msgStr, Context ctxStr, DialogInterface.OnClickListener positiveStr, DialogInterface.OnClickListener negativeStr);

    boolean validateMobile(EditText mEtMobile, Context ctxStr);
}
