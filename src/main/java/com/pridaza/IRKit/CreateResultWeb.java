package com.pridaza.IRKit;

/*
class is used at web api.
 */
class CreateResultWeb
{
	public int error;
	public Object obj;

	public CreateResultWeb(int err) {
		error = err;
	} // handle error
	
	/**
	 * error 0 means success with obj set. The no-argument constructor uses 1000 for an unknown
	 * error.
	 */
	public CreateResultWeb(Object r) {
		obj = r;
		error = 0;
	}
	
	public CreateResultWeb() {
		error = 1000;
	} // unknown error
}
