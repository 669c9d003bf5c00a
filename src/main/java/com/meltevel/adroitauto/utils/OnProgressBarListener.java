/*
 * Callback receiving a progress percentage along with a remaining-time value.
 */
package com.meltevel.adroitauto.utils;

public interface OnProgressBarListener  {

	public void onProgressChange(int percentage,int remTime);


}
