/*
 * Result of a background creation task: a remote with error 0, or an error code.
 */
package com.pridaza.IRKit;

// AsyncTask 的自订结果封包
class CreateResult implements ConstValue
{
	int error ;
	Object  remote ;

	// 错误
	public CreateResult(int err) {
		error =err ;
	}
	
	// 无错(成功)
	public CreateResult(Object r) {
		remote = r ;
		error =0 ;
	}
	
	// 一般错误
	public CreateResult() {
		error = 1000 ;
	}
}
