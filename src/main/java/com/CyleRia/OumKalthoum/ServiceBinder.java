/*
 * A local binder that hands a bound client the Service object itself; getService returns the plain
 * Service type, so a client needs a cast to reach a concrete service's methods.
 */
package com.CyleRia.OumKalthoum;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that the app's services hand to their clients: it gives the service itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
