// Stand-in for the platform's page view, as the plug-ins call it.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	String getPageId();

	IFormView getParentView();

	void setVisible(Boolean visible, String... keys);

	void setEnable(Boolean enable, String... keys);

	void updateView(String key);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showTipNotification(String msg);

	void showSuccessNotification(String msg, int duration);

	void showErrorNotification(String msg);

	void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

	void showForm(FormShowParameter parameter);

	void showLoading(LocaleString text);

	void hideLoading();

	void close();
}
