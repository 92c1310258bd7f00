// Stand-in for the platform's service factory: gives the product setting service, which reads its lists from the settings.
package kd.bos.service;

import java.util.List;

import kd.bos.product.ProductSettingService;
import stubhost.StubSettings;

public class ServiceFactory {

	/** The service of that interface, or null when the stand-in has none. */
	public static <T> T getService(Class<T> clazz) {
		if (clazz == ProductSettingService.class) {
			return clazz.cast(new SettingProductSettingService());
		}
		return null;
	}

	private static class SettingProductSettingService implements ProductSettingService {

		@Override
		public List<String> getFormBlackList() {
			return StubSettings.list("ProductSettingService.getFormBlackList");
		}

		@Override
		public List<String> getAppIdBlackList() {
			return StubSettings.list("ProductSettingService.getAppIdBlackList");
		}
	}
}
