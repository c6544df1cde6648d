/*
 * Hosts Flutter on a cached engine. In onCreate it gets a JavaMethodChannel from FlutterBoost for
 * its engine id and attaches itself. Once the view exists, it asks the channel to start the route
 * named in the fragment's arguments. Activity results, permission results and destruction go to
 * the channel after the framework has handled them. The nested builder writes the route name and
 * an optional argument map into the bundle under the keys onViewCreated reads.
 */
package com.telrevex.flutter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenvatro.log.Logger;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;

import jacky.utils.HookFlutterClipBordUtil;

import java.io.Serializable;
import java.util.Map;

public class MyFlutterFragment extends FlutterFragment {
    /**
     * Set in onCreate; every later callback uses it without a null check.
     */
    private JavaMethodChannel _channel;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _channel = FlutterBoost.getInstance().generateMethodChannel(getCachedEngineId(),this);
        _channel.attach(this);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // These keys must match those written by createArgs. "arguments" is absent when the
        // builder had no map, so params is null.
        String name = bundle.getString("routeName");
        Serializable params =  bundle.getSerializable("arguments");
        _channel.startRoute(name,false,params);

    }

    /**
     * Builds the fragment for an existing cached engine id and adds the route and arguments to its
     * bundle.
     */
    public static class MyCachedEngineFragmentBuilder extends CachedEngineFragmentBuilder {
        private String routeName;
        private Map<String, Object> arguments;
        public MyCachedEngineFragmentBuilder(@androidx.annotation.NonNull String engineId) {
            super(MyFlutterFragment.class, engineId);
        }

        public MyCachedEngineFragmentBuilder routeName(String routeName){
            this.routeName = routeName;
            return this;
        }

        public MyCachedEngineFragmentBuilder arguments(Map<String, Object> arguments){
            this.arguments = arguments;
            return this;
        }

        @androidx.annotation.NonNull
        @Override
        protected Bundle createArgs() {
            Bundle args = super.createArgs();
            args.putString("routeName",this.routeName);
            if(this.arguments != null){
                // The cast needs a Serializable map such as HashMap; any other map type throws
                // ClassCastException here.
                args.putSerializable("arguments", (Serializable) this.arguments);
            }
            return args;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _channel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _channel.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the attach made in onCreate.
        _channel.detach();
    }

    @Override
    public void configureFlutterEngine(@androidx.annotation.NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Runs each time the engine is configured for this fragment, after the framework's own
        // setup.
        HookFlutterClipBordUtil.hookClipBord(flutterEngine);
        Logger.d("configureFlutterEngine hookClipBord11");
    }
}
