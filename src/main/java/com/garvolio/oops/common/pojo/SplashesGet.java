/*
 * Holds a splash list reply with its error code and message behind getters and setters. Unlike the
 * other replies here, it does not extend Resp, so it is not a ResponseStatus.
 */
package com.garvolio.oops.common.pojo;

import com.garvolio.oops.splash.pojo.Splash;

import java.util.List;

public class SplashesGet{
	private int dm_error;
	private String err_msg;
	private List<Splash> splasheses;
	public String getErr_msg() {
		return err_msg;
	}
	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
	public List<Splash> getSplasheses() {
		return splasheses;
	}
	public void setSplasheses(List<Splash> splasheses) {
		this.splasheses = splasheses;
	}
	public int getDm_error() {
		return dm_error;
	}
	public void setDm_error(int dm_error) {
		this.dm_error = dm_error;
	}
	
}
