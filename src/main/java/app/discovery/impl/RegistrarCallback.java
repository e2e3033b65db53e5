/*
 * Receives registrar events through its processor and forwards additions and removals of the
 * configured service on remote devices to DiscoveryAdapter. Events for the local device or for
 * other services are ignored, and the completion events only log.
 */
package app.discovery.impl;

import android.util.Log;

import app.registry.BaseDeviceHandler;
import discovery.rpc.Device;
import app.link.core.rpc.RegistrarEvents;
import app.link.core.rpc.ServiceRoute;
import app.util.CymeRenUtil;

import org.apache.thrift.TProcessor;

class RegistrarCallback extends BaseDeviceHandler 
                        implements RegistrarEvents.Listener{

	static final String TAG = "RegistrarListener";
	/**
	 * Static, so each construction overwrites it and every instance filters on the most recently
	 * given name.
	 */
	private static String serviceName;
	
	//////////////////////////////////////////////////////////
	//Constructors
	//////////////////////////////////////////////////////////
	RegistrarCallback(String svcName) {
		super();
		serviceName = svcName;
	}
	
	//////////////////////////////////////////////////////////
	//Methods - Registrar Callback
	//////////////////////////////////////////////////////////
	
	@Override
	public void onServiceAdded(Device device, ServiceRoute route,
			String routeName) {
        // Events about this device itself are never reported as players.
        if (CymeRenUtil.isLocalDevice(device))
        {
            return;
        }

        // Additions on the route named "tcomm" are ignored.
        if (route.getServiceName().equals(serviceName)
        		&& !routeName.equals("tcomm")) {
        	Log.d(TAG, "RegistrarCb: service added - " + device.getId() + " [" + routeName + "]");
			DiscoveryAdapter.notifyDiscovered(device);
        } else {
        	// not interested
        	return;
        }

		
	}

	@Override
	public void onSearchComplete(String source) {
		Log.d(TAG, "RegistrarCb: search complete entered");
	}

	@Override
	public void onServiceRemoved(Device device, ServiceRoute route,
			String routeName) {
        if (CymeRenUtil.isLocalDevice(device))
        {
            return;
        }

        // Removals are not filtered by route name, so removing the service on any route reports
        // the device lost.
        if (route.getServiceName().equals(serviceName)) {
    		Log.d(TAG, "RegistrarCb: route removed - " + device.getId() + " [" + routeName + "]" + " remain routes" + device.getRoutes().toString());
    		DiscoveryAdapter.notifyLost(device);
        } else {
        	// not interested
        	return;
        }

		
	}

	@Override
	public TProcessor createProcessor() {
		Log.d(TAG, "RegistrarCb: create processor");
		// Dispatches incoming registrar calls to this object's listener methods.
		return new RegistrarEvents.Processor<RegistrarEvents.Listener>(this);
	}

	@Override
	public Object getTarget() {
		return this;
	}

	@Override
	public void onDiscoveryComplete(String source) {
		Log.d(TAG, "RegistrarCb: discovery complete");
	}
}
