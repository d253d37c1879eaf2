/*
 * Serves binder calls for FzService through the generated Stub by reading and writing the
 * service's shared fields directly: state decides login, loopFlag reports liveness, networkFlag
 * holds the resumed or paused setting, and listeners collects client callbacks.
 */
package com.elravo.fzmobile.service;

import android.os.RemoteException;

class FzServiceBinder extends FzServiceInterface.Stub {
    final FzService service;

    FzServiceBinder(FzService service) {
        this.service = service;
    }

    @Override
    public boolean isLoggedIn() throws RemoteException {
        return service.state == FzService.State.AUTHORIZED;
    }

    @Override
    public boolean isAlive() throws RemoteException {
        return (Boolean) service.loopFlag.get();
    }

    @Override
    public String getHost() throws RemoteException {
        return service.getHost().toString();
    }

    @Override
    public void addListener(FzServiceListener listener) throws RemoteException {
        service.listeners.add(listener);
    }

    @Override
    public void removeListener(FzServiceListener listener) throws RemoteException {
        service.listeners.remove(listener);
    }

    @Override
    public void onResume() throws RemoteException {
        service.networkFlag.set(true);
        // notifyAll needs the monitor held, and the flag is set first so any thread woken from
        // pauseLock already sees it as true.
        synchronized (service.pauseLock) {
            service.pauseLock.notifyAll();
        }
    }

    @Override
    public void onPause() throws RemoteException {
        service.networkFlag.set(false);
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return !(Boolean) service.networkFlag.get();
    }
}
