/*
 * Public-field record for a model entry: model, machine model, country and release time, all null
 * unless the four-argument constructor is used.
 */
package com.pridaza.IRKit;

public class ModelItem  
{
	public String model;
	public String machineModel;
	public String country;
	public String releaseTime;
	public ModelItem()
	{
		
	}
	public ModelItem(String aModel,String aMachineModel,String aCountry, String aReleaseTime)
	{
		model = aModel;
		machineModel = aMachineModel;
		country = aCountry;
		releaseTime = aReleaseTime;
	}
}
