// Stand-in for the platform's product setting service: the standard form and app blacklists.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

	List<String> getFormBlackList();

	List<String> getAppIdBlackList();
}
