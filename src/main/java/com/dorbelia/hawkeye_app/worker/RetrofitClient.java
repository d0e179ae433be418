/*
 * Hands out one Retrofit instance shared by all callers, and its OkHttp client sets the
 * Authorization header to the raw token on every request. A new instance is built on the first
 * call and whenever the token differs from the cached one; otherwise the cached instance is
 * returned and baseUrl is not applied again.
 */
package com.dorbelia.hawkeye_app.worker;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit;
    private static String cachedToken;
    public static Retrofit createClient(String baseUrl, final String token) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // A client with this interceptor is built on every call, but it is used only when a new
        // Retrofit instance is built, so requests carry cachedToken.
        httpClient.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request()
                    .newBuilder();

            requestBuilder.header("Authorization", token);

            Request request = requestBuilder.build();

            return chain.proceed(request);
        });

        // the client is rebuilt only when the token changes
        if (retrofit == null || !cachedToken.equals(token)) {
            cachedToken = token;
            Retrofit.Builder builder = new Retrofit.Builder();

            builder.baseUrl(baseUrl);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(httpClient.build());

            retrofit = builder.build();
        }

        return retrofit;
    }
}
