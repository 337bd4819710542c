package com.quavorio.jbl.portable;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.quavorio.sdk.device.HmDevice;

/**
 * Base of the fragments: creates the view model, finds the speaker named by the KEY_DEVICE_HOLDER
 * argument, hands both to the view model and forwards its page status to onChanged.
 */
public abstract class BaseFragment<T extends BaseViewModel> extends Fragment implements Observer<Object> {

    protected T viewModel;
    public HmDevice mainDevice;

    protected abstract T createViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
        assignMainDevice();
        viewModel.init(this, mainDevice);
        viewModel.pageStatus.observe(this, this);
    }

    protected void assignMainDevice() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mainDevice = viewModel.getDevice(arguments.getString("KEY_DEVICE_HOLDER"));
        }
    }

    @Override
    public void onChanged(Object o) {
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.onDestroy();
    }

    /**
     * Goes back count screens in the host's back stack.
     */
    public void onBackPress(int count) {
        for (int i = 0; i < count; i++) {
            getParentFragmentManager().popBackStack();
        }
    }
}
