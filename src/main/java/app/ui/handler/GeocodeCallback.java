package app.ui.handler;

import android.util.Log;

import com.evlador.app.ui.LoadH5Activity;

import app.util.AppConfig;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 根据经纬度获取当前的详细地址
 */
public class GeocodeCallback implements e.j {
    public final LoadH5Activity activity;
    public GeocodeCallback(LoadH5Activity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {
        Log.d("data", "e=--" + e.getMessage());
    }
    @Override
    public void a(e.i call, final h0 response) {
        if (response.o()) {
            final String result = response.g.s();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        JSONObject resultObj = jsRet.getJSONObject("result");
                        String address = resultObj.getString("formatted_address");
                        JSONObject info = new JSONObject();
                        info.put("lat",AppConfig.lat);
                        info.put("lng",AppConfig.lng);
                        info.put("lcAddress",address);
                        activity.addressInfo = info.toString();
                        Log.d("data","mAddressInfo=="+ activity.addressInfo);
                        Log.d("data","   GlobalVar.lat--"+AppConfig.lat+" GlobalVar.lng--"+AppConfig.lng+"地址==="+address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
