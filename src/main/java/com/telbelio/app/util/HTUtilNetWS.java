package com.telbelio.app.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HTUtilNetWS {
	// Value the service returns for an empty field
	private static String noneData = "anyType{}";
	
	public static void SetDataNone(String dataStr) {
		HTUtilNetWS.noneData = dataStr;
	}
	
	// Soap request version
	private static int soapVersion = SoapEnvelope.VER10;
	public static void SetSoapVersion(int ver) {
		soapVersion = ver;
	}
	
	/**
	 * Returns null when the call throws or the response is empty. Exceptions are printed, not
	 * rethrown.
	 */
	private static SoapObject invokeSoap(String servicePath,
			String serviceURL,
			String soapMethod,
			ArrayList<HTKeyValue> arrParams) {
		// Construct the SoapObject, and SERVER 名字空间与服务器端方法的名字
		SoapObject soapQuery = new SoapObject(servicePath, soapMethod);
		// PUT THE ALL PARAMETERS AS KEY-VALUE
		if (arrParams != null) {
			for (int i = 0; i < arrParams.size(); i++) {
				HTKeyValue pair = arrParams.get(i);
				soapQuery.addProperty(pair.getKey(), pair.getValue());
			}
		}
		// CONSTRUCT THE SOAP PARAMETERS
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(soapVersion);
		// Switches ksoap2 to .NET-style serialization for the request.
		envelope.dotNet = true;
		envelope.bodyOut = soapQuery;
		envelope.setOutputSoapObject(soapQuery);
		
		// Create the request, and connect the webservice
		HttpTransportSE httpTrans = new HttpTransportSE(serviceURL);
		
		// call the method in the web service
		// SERVER 名字空间 + 服务器端方法的名字
		try {
			httpTrans.call(servicePath + soapMethod, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Get the SoapObject from response
		// Note the result is SoapObject, as the format defined in WSDL file
		SoapObject soapResult = null;
		try {
			if (envelope.getResponse() != null) {
				// Returns the whole response body, not the value from getResponse().
				// GetWebServiceData treats each child as one record.
				soapResult = (SoapObject) envelope.bodyIn;
			}
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return soapResult;
	}
	
	public static void GetWebServiceData(String servicePath,
			String serviceURL,
			String soapMethod,
			ArrayList<HTKeyValue> arrParams,
			ArrayList<String> listFields,
			ArrayList<HashMap<String, String>> returnList) {
		SoapObject soapResult = invokeSoap(servicePath,
				serviceURL,
				soapMethod,
				arrParams);
		if (soapResult == null) {
			return;
		}
		
		// Read Records
		int dataCount = soapResult.getPropertyCount();
		for (int i = 0; i < dataCount; i++) {
			HashMap<String, String> listData = new HashMap<String, String>();
			
			// Each record must be a SoapObject. A primitive child throws ClassCastException, which
			// reaches the caller.
			SoapObject soapData = (SoapObject) soapResult.getProperty(i);
			
			// Get field value
			for (int j = 0; j < listFields.size(); j++) {
				// A field that is absent, null or equal to noneData gets the default value, so
				// every record map holds every requested field.
				if (soapData.hasProperty(listFields.get(j)) == false
						|| soapData.getProperty(listFields.get(j)) == null
						|| soapData.getProperty(listFields.get(j)).toString().equals(noneData) == true) {
					listData.put(listFields.get(j), HTUtilData.GetDataDef());
				} else {
					listData.put(listFields.get(j), HTUtilData.GetDataString(soapData.getProperty(listFields.get(j))));
				}
			}
			
			//Add the work data to list
			returnList.add(listData);
		}
	}
}
