/*
 * Stand-in for DroidPlugin's PluginManager, a plugin host framework that no registry serves.
 * It keeps the framework's calls working in one process: connecting tells the registered
 * ServiceConnections, and an installed plugin is recorded as the package that its APK file
 * declares. It cannot load or run the installed package's code.
 */
package com.morgoo.droidplugin.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {

    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static PluginManager instance;

    private final List<ServiceConnection> connections = new ArrayList<>();
    private final Map<String, PackageInfo> packages = new HashMap<>();
    private Context hostContext;
    private volatile boolean connected;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init(Context context) {
        hostContext = context.getApplicationContext();
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void addServiceConnection(ServiceConnection connection) {
        if (!connections.contains(connection)) {
            connections.add(connection);
        }
    }

    public synchronized void removeServiceConnection(ServiceConnection connection) {
        connections.remove(connection);
    }

    /**
     * Listeners hear onServiceConnected at once, on this thread, with an empty Binder; DroidPlugin
     * instead binds its manager service and reports when the bind completes.
     */
    public void connectToService() {
        if (connected || hostContext == null) {
            return;
        }
        connected = true;
        ComponentName name = new ComponentName(hostContext, PluginManager.class.getName());
        List<ServiceConnection> copy;
        synchronized (this) {
            copy = new ArrayList<>(connections);
        }
        for (ServiceConnection connection : copy) {
            connection.onServiceConnected(name, new Binder());
        }
    }

    /**
     * flags is ignored here, so a repeated install overwrites the entry; DroidPlugin refuses it
     * unless INSTALL_REPLACE_EXISTING is set.
     */
    public int installPackage(String filepath, int flags) throws RemoteException {
        PackageInfo info = hostContext == null ? null
                : hostContext.getPackageManager().getPackageArchiveInfo(filepath, 0);
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        synchronized (this) {
            packages.put(info.packageName, info);
        }
        return INSTALL_SUCCEEDED;
    }

    public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return packages.get(packageName);
    }
}
