/*
 * Receives status pushes from remote players through its processor and hands each one to
 * DiscoveryAdapter.dispatchStatus, which delivers it only when the device id has a subscribed
 * wrapper. DiscoveryAdapter.getHandler finds this handler through the server and registers its
 * callback with remote players.
 */
package app.discovery.impl;

import app.registry.BaseDeviceHandler;
import app.media.remote.SimplePlayerStatus;
import app.media.remote.StatusListener;
import app.media.remote.StatusListenerProcessor;

import org.apache.thrift.TProcessor;

public class StatusCallback extends BaseDeviceHandler
                     implements StatusListener{

	/////////////////////////////////////////////////////////////
	// Methods - StatusListener
	/////////////////////////////////////////////////////////////

	@Override
	public void onStatusChanged(String deviceId, SimplePlayerStatus status, long pos) {
		DiscoveryAdapter.dispatchStatus(deviceId, status, pos);		
	}
	
	/////////////////////////////////////////////////////////////
	// Methods - BaseDeviceHandler
	/////////////////////////////////////////////////////////////
	
	@Override
	public Object getTarget() {
		return this;
	}

	@Override
	public TProcessor createProcessor() {
		return new StatusListenerProcessor<StatusListener>(this);
	}
	
}
