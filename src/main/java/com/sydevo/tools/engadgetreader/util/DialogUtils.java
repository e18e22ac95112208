/*
 * Builds and shows a one-button alert from either plain strings or resource IDs. The OK button
 * runs the given listener, and any failure to show the dialog is ignored.
 */
package com.sydevo.tools.engadgetreader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydevo.tools.engadgetreader.R;

public class DialogUtils {

	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// With a null listener, the OK button only dismisses the dialog.
		AlertDialog alertDialog = dialogBuilder.setMessage(message).setTitle(title).setPositiveButton(R.string.OK, listener).create();
		try{
			alertDialog.show();
		}
		catch(Exception e){}
	}	
	
	public static void showDialog(Context context, int title, int message, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		AlertDialog alertDialog = dialogBuilder.setMessage(message).setTitle(title).setPositiveButton(R.string.OK, listener).create();
		try{
			alertDialog.show();
		}
		catch(Exception e){}
	}
}
