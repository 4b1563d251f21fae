package com.raldetia.irubibox;

import android.app.Application;

public class AppController extends Application {

    @Override
    public void onCreate (){
        // Only defers to the platform; it adds no start-up work of its own.
        super.onCreate();
    }

}
