/*
 * Runs Cordova's PluginManager in a plain activity without a web view. onCreate parses the app's
 * config.xml and gives the plug-ins a dynamic proxy of CordovaWebView that answers the few calls
 * they make. exec hands calls to the manager as the page would. Each result a plug-in sends
 * returns through the proxy's sendPluginResult to onPluginResult, which tests read through
 * results, callbackIds and lastResult. onPluginResult and lastResult both lock the activity, so a
 * result sent from another thread is not interleaved with a read.
 */
package com.zenvera.framework;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;

/**
 * The example host: a Cordova app's activity whose page part is played by exec(), as cordova.exec
 * does. Each plugin result that comes back is printed and kept in results, its callback id in callbackIds.
 */
public class HostActivity extends AppCompatActivity {
    /**
     * Parallel lists: index i of callbackIds is the callback id that results[i] was sent to.
     */
    public final List<PluginResult> results = new ArrayList<>();
    public final List<String> callbackIds = new ArrayList<>();
    public PluginManager pluginManager;
    private CordovaInterfaceImpl cordovaInterface;
    /**
     * One counter for all services, so ids never repeat: a first Location call gives "Location1"
     * and a Silent call after it gives "Silent2".
     */
    private int callbackCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cordovaInterface = new CordovaInterfaceImpl(this);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        // Only the methods named below are answered; any other CordovaWebView method does nothing
        // and returns null.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return this;
                        case "getPreferences":
                            // The preferences parsed from config.xml, which plug-ins read through
                            // the web view.
                            return parser.getPreferences();
                        case "sendPluginResult":
                            // CallbackContext hands every result to
                            // webView.sendPluginResult(result, callbackId), so each result arrives
                            // here.
                            onPluginResult((PluginResult) args[0], (String) args[1]);
                            return null;
                        default:
                            return null;
                    }
                });
        // Plug-in classes come from the feature entries in config.xml; init() also creates the
        // ones marked to load at start.
        pluginManager = new PluginManager(webView, cordovaInterface, parser.getPluginEntries());
        pluginManager.init();
    }

    /** Calls SERVICE's ACTION with the JSON array ARGS as cordova.exec does; returns the callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++callbackCount);
        // Runs the action on the calling thread; an unknown service or an action the plug-in
        // declines is answered with an error result through the proxy.
        pluginManager.exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    private synchronized void onPluginResult(PluginResult result, String callbackId) {
        // StatusMessages is indexed by status ordinal, e.g. status 1 prints "OK"; "(kept)" marks a
        // callback left open for more results.
        System.out.println(callbackId + " " + PluginResult.StatusMessages[result.getStatus()] + " "
                + result.getMessage() + (result.getKeepCallback() ? " (kept)" : ""));
        results.add(result);
        callbackIds.add(callbackId);
    }

    public synchronized PluginResult lastResult() {
        // null until the first result arrives.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // CordovaInterfaceImpl passes the result on to the plug-in that started the activity, such
        // as Silent's capture screen in SilentTest.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }
}
