/*
 * Turns a reverse-geocoding reply into the address JSON kept on LoadH5Activity. The body is read
 * on the network thread. Then, on the UI thread, result.formatted_address is combined with the
 * coordinates from AppConfig and stored as a string in addressInfo.
 */
package app.ui.handler;

import android.util.Log;

import com.evlador.app.ui.LoadH5Activity;

import com.evlador.app.util.AppConfig;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 根据经纬度获取当前的详细地址
 */
public class GeocodeCallback implements okhttp3.Callback {
    public final LoadH5Activity activity;
    public GeocodeCallback(LoadH5Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // A transport failure is only logged, and addressInfo keeps whatever value it had before.
        Log.d("data", "e=--" + e.getMessage());
    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            final String result = response.body().string();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        JSONObject resultObj = jsRet.getJSONObject("result");
                        String address = resultObj.getString("formatted_address");
                        // The coordinates are read from AppConfig when the reply is handled, not
                        // when the request was made. For example, lat 31.2, lng 121.5 and address
                        // A become a JSON string holding lat 31.2, lng 121.5 and lcAddress A.
                        JSONObject info = new JSONObject();
                        info.put("lat",AppConfig.latitude);
                        info.put("lng",AppConfig.longitude);
                        info.put("lcAddress",address);
                        activity.addressInfo = info.toString();
                        Log.d("data","mAddressInfo=="+ activity.addressInfo);
                        Log.d("data","   GlobalVar.lat--"+AppConfig.latitude+" GlobalVar.lng--"+AppConfig.longitude+"地址==="+address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
