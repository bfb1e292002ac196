/*
 * Glide module that routes every GlideUrl image fetch through an OkHttp client using CustomDns, so
 * images from the panel host follow the user's DNS choice. applyOptions leaves Glide's defaults
 * unchanged.
 */
package com.jalbevex.play.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Módulo Global do Glide para configuração avançada.
 *
 * Substitui a instância padrão do OkHttp do Glide pelo cliente OkHttp do app.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Substitui o carregador de URL do Glide por um OkHttpClient com o DNS escolhido
        OkHttpClient client = new OkHttpClient.Builder().dns(new CustomDns()).build();
        // replace removes the default GlideUrl-to-InputStream loaders instead of adding one beside
        // them, so this client handles every such load.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
