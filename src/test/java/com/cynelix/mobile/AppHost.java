package com.cynelix.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Looper;

import com.cynelix.mobile.contacts.ContactsRepository;
import com.cynelix.mobile.messages.MessagesRepository;
import com.cynelix.mobile.settings.Settings;
import com.cynelix.mobile.sip.SipManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


import provider.ProviderServer;

/**
 * Plays the system's part for the app under Robolectric: creates and binds the services the app
 * starts, runs the main looper (broadcasts), registers the contacts provider stand-in and points
 * the provider, SIP server and log mail host settings at this machine.
 */
public final class AppHost extends ExternalResource
{
    public final Application app = RuntimeEnvironment.getApplication();
    public final ProviderServer provider;
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    /** Whether pump also starts the activities the app asks for (tests read the intents instead). */
    public boolean startActivities;
    private long clock = System.nanoTime();

    /** Also a test rule: {@code @Rule public final AppHost host = new AppHost();} stops it after each test. */
    public AppHost()
    {
        try
        {
            // A new process: Robolectric keeps static state between the tests of a class, and the
            // app's singletons would keep an earlier test's application, database and service binding.
            for (Class<?> singleton : new Class<?>[] { SipManager.class, ContactsRepository.class, MessagesRepository.class })
            {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            VippieApplication.reloadSettings();
            VippieApplication.resetAccount();
            Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class, "com.android.contacts");
            provider = ProviderServer.start();
        }
        catch (ReflectiveOperationException | IOException e)
        {
            throw new IllegalStateException(e);
        }
        Settings settings = VippieApplication.getSettings().getPreferences();
        settings.putString("settings_key_provider_url", provider.url());
        settings.putString("settings_key_sip_server", "127.0.0.1");
        settings.putString("settings_key_log_mail_host", "127.0.0.1");
    }

    @Override
    protected void after()
    {
        stop();
    }

    /** Stores the account as the settings screen does. */
    public void account(String user, String password)
    {
        Settings settings = VippieApplication.getSettings().getPreferences();
        settings.putString("settings_key_user_name", user);
        settings.putString("settings_key_password", password);
        settings.save();
    }

    /** Registers the account on the SIP stand-in (stubs/sip-accounts.txt) as the app does, and waits until it is. */
    public void register(String user, String password)
    {
        // the dial tone (R.raw.dialing) plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        account(user, password);
        VippieApplication.registerIfPossible();
        assertTrue(waitFor(30000, () -> VippieApplication.getSipManager().isRegistered()));
    }

    /** The app exits (as its Exit does) and the system stops what it leaves running. */
    public void stop()
    {
        VippieApplication.exitApplication();
        pump();
        provider.stop();
    }

    /** One round of the system's work: started services, then everything due on the main looper. */
    public void pump()
    {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            Service service = service(intent);
            if (service != null)
            {
                service.onStartCommand(intent, 0, 1);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; )
        {
            Service service = services.remove(intent.getComponent() == null ? null : classOf(intent));
            if (service != null)
            {
                service.onDestroy();
            }
        }
        // The main looper's clock follows real time, so delayed work runs when it is due.
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(activities))
        {
            if (c.get().isFinishing())
            {
                activities.remove(c);
                c.pause().stop().destroy();
            }
        }
        for (Intent next; startActivities && (next = shadowOf(app).getNextStartedActivity()) != null; )
        {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
            {
                open(next);
            }
        }
    }

    /** The activity on top: the last opened that is still open. */
    public Activity top()
    {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The running instance of a service the app started, or null. */
    public <T extends Service> T service(Class<T> cls)
    {
        return cls.cast(services.get(cls));
    }

    private static Class<?> classOf(Intent intent)
    {
        try
        {
            return Class.forName(intent.getComponent().getClassName());
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    private Service service(Intent intent)
    {
        try
        {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(cls);
            if (service == null)
            {
                ServiceController<? extends Service> controller = Robolectric.buildService(cls.asSubclass(Service.class), intent);
                service = controller.get();
                services.put(cls, service);
                // Binds are answered with the service's own binder, asked for at the first bind.
                final Service created = service;
                final Intent bind = new Intent(app, cls);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, cls), new Binder()
                {
                    private IBinder binder;

                    private synchronized IBinder binder()
                    {
                        return binder != null ? binder : (binder = created.onBind(bind));
                    }

                    @Override
                    public IInterface queryLocalInterface(String descriptor)
                    {
                        return binder().queryLocalInterface(descriptor);
                    }

                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
                    {
                        return binder().transact(code, data, reply, flags);
                    }
                });
                controller.create();
            }
            return service;
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /** Pumps until the condition holds; false after the timeout. */
    public boolean waitFor(long millis, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            pump();
            if (condition.getAsBoolean())
            {
                return true;
            }
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                return false;
            }
        }
    }

    /** Starts the activity the intent names, as the system would, and runs it to resumed. */
    public Activity open(Intent intent)
    {
        try
        {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            pump();
            return controller.get();
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }
}
