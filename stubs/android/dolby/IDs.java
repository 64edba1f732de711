/*
 * A plain stand-in for the Dolby "IDs" service that Xiaomi and Coolpad phones carry, with only the
 * members that effect/Mi2 calls by reflection. Not the maker's service: a test binds a Service to
 * the "android.dolby.IDs" intent, and it keeps its on/off state.
 */
package android.dolby;

import android.os.Binder;
import android.os.IBinder;

public interface IDs
{
	/** Puts the service's state in on[0]; 0 when it could be read. */
	int getDsOn(boolean[] on);

	void setDsOn(boolean on);

	abstract class Stub extends Binder implements IDs
	{
		public static IDs asInterface(IBinder service)
		{
			return (IDs) service;
		}
	}

	class Service extends Stub
	{
		public boolean on;

		public Service(boolean on)
		{
			this.on = on;
		}

		@Override
		public int getDsOn(boolean[] on)
		{
			on[0] = this.on;
			return 0;
		}

		@Override
		public void setDsOn(boolean on)
		{
			this.on = on;
		}
	}
}
