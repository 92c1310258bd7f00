// Stand-in for the permission service's user hand-over service. Its custom compare types are that service's own
// and cannot be had here, so the stand-in adds none to the grid.
package kd.bos.permission.service.user;

import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.form.control.FilterGrid;

public class UserHandOverService {

	public static void addCustomCompareType(FilterGrid filterGrid, GetFilterFieldsParameter parameter) {
	}
}
