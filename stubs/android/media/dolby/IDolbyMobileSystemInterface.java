/*
 * A plain stand-in for the Dolby service that Huawei phones carry, with only the members that
 * effect/HuaWeiP6 calls by reflection. Not the maker's service: a test binds a Service to the
 * "android.media.dolby.IDolbyMobileSystemInterface" intent, and it keeps its on/off state.
 */
package android.media.dolby;

import android.os.Binder;
import android.os.IBinder;

public interface IDolbyMobileSystemInterface
{
	boolean getEffectOn();

	void setEffectOn(boolean on);

	abstract class Stub extends Binder implements IDolbyMobileSystemInterface
	{
		public static IDolbyMobileSystemInterface asInterface(IBinder service)
		{
			return (IDolbyMobileSystemInterface) service;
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
		public boolean getEffectOn()
		{
			return on;
		}

		@Override
		public void setEffectOn(boolean on)
		{
			this.on = on;
		}
	}
}
