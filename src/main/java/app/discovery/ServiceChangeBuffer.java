/*
 * Collects service changes into a ServiceChanges batch that drain hands out and replaces with an
 * empty one. An incoming service whose sid is in the batch's removedSids cancels that removal
 * instead of being added. All methods lock the buffer.
 */
package app.discovery;

import discovery.rpc.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceChangeBuffer
{
	private ServiceChanges current;
	private boolean dirty;
	
	public ServiceChangeBuffer()
	{
		reset();
	}
	
	public synchronized void reset()
	{
		current = new ServiceChanges();
		dirty = false;
	}
	
	public synchronized boolean addChange(final Service changedService)
	{
		final List<Service> changedServices = new ArrayList<Service>();
		changedServices.add(changedService);
		return applyChanges(changedServices);
	}
	
	public synchronized boolean applyChanges(final List<Service> changedServices)
	{	
		for (final Service s : changedServices)
		{
			if (current.removedSids.contains(s.sid))
			{				
				current.removedSids.remove(s.sid); 
				// removing from removedSids while iterating changedServices,
				// so no concurrent modification of the iterated list
			}
			else
			{
				current.added.add(s);
			}
		}
		
		final boolean ret;
		
		// dirty is set only by drain and cleared here and by reset, so only the first apply after
		// each drain returns true.
		if (dirty)
		{
			ret = true;
			dirty = false;
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	public synchronized ServiceChanges drain()
	{
		final ServiceChanges curChanges = current;
		current = new ServiceChanges();
		dirty = true;
		return curChanges;
	}
}
