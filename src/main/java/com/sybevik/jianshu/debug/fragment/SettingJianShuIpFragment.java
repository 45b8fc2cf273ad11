package com.sybevik.jianshu.debug.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.debug.R;

/**
 * 调试页：修改 API 地址（如指向本机的服务），保存后重建网络请求客户端；清空则恢复默认环境
 */
public class SettingJianShuIpFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SettingJianShuIpFragment";

    private EditText hostView;

    public static SettingJianShuIpFragment newInstance(Bundle args) {
        SettingJianShuIpFragment fragment = new SettingJianShuIpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_jianshu_ip, container, false);
        hostView = root.findViewById(R.id.et_api_host);
        hostView.setText(ApiHost.apiBaseUrl);
        root.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHost();
            }
        });
        return root;
    }

    private void saveHost() {
        String host = hostView.getText().toString().trim();
        // 清空时恢复默认环境
        ApiHost.setCustomHost(TextUtils.isEmpty(host) ? null : host);
        HttpClientManager.getInstance().reset();
        Toast.makeText(getContext(), getString(R.string.debug_api_host_saved, ApiHost.apiBaseUrl), Toast.LENGTH_SHORT).show();
    }
}
