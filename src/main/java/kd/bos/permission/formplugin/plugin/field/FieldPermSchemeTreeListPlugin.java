/*
 * Drives a tree-plus-list page of field permission schemes, with a left tree of clouds, apps and
 * entities built from function permission data and a list filtered by the focused tree node.
 * initializeTree builds the grouped node data through FuncPermTreeUtil and caches it as JSON in
 * the page cache under "bos_org", and caches the root node under "treeview". Lazy child loading,
 * the shownum toggle and refresh all rebuild from those cached objects. Node clicks store the
 * focused id in the page cache, which nodeClickFilter and beforeShowBill read back. Searching
 * replaces the tree with one rebuilt from matching entities, and blank search text restores the
 * full tree.
 */
package kd.bos.permission.formplugin.plugin.field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.AdminPermCache;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.formplugin.util.FuncPermTreeUtil;
import kd.bos.util.StringUtils;

public class FieldPermSchemeTreeListPlugin extends AbstractTreeListPlugin implements TreeNodeQueryListener,
    TreeNodeClickListener, SearchEnterListener {
  private static final Log logger = LogFactory.getLog(FieldPermSchemeTreeListPlugin.class);
  /**
   * Created once per view in setView around the page cache, so every handler that uses it depends
   * on setView having run first.
   */
  private FuncPermTreeUtil funcPermTreeUtil = null;
  /**
   * Page cache key holding the id of the last node clicked in "treeview".
   */
  private String FOCUSNODEID_FLAG = "focusNodeId";

  @Override
  public void setFilter(SetFilterEvent e) {
    super.setFilter(e);
    Set<String> entNumSet = new HashSet<>(8);
    Map<String, String> allPermNodeInfoMap = funcPermTreeUtil.getAllPermNodeInfoMap();
    Collection<String> values = allPermNodeInfoMap.values();
    if (null != values && !values.isEmpty()) {
      for (String value : values) {
        // Each value holds fields separated by four spaces, and position 6 is read as the entity
        // number.
        String[] arr = value.split("    ");
        String entityNum = arr[6];
        entNumSet.add(entityNum);
      }
      // When the map has no values, no entity restriction is added and the list is not narrowed by
      // entity.
      e.getQFilters().add(new QFilter("ent", "in", entNumSet));
    }

    String orderBy = e.getOrderBy();
    // For example, an order of "createtime" becomes "createtime, number desc", and an empty order
    // becomes just "number desc".
    orderBy = StringUtils.isEmpty(orderBy) ? "number desc" : orderBy + ", number desc";
    e.setOrderBy(orderBy);
  }

  @Override
  public void preOpenForm(PreOpenFormEventArgs e) {
    super.preOpenForm(e);
    FormShowParameter fsp = e.getFormShowParameter();
    // 以特殊用户方式打开时不做管理员校验
    String showFormSpecial = (String)fsp.getCustomParam("FormShowParam_ShowForSpecialUser");
    if ("true".equals(showFormSpecial)) {
      return;
    }
    // In every other case the shared helper handles a user who is not an admin, on this same open
    // event.
    PermCommonUtil.showMesIfUserIsNotAdmin(e);
  }

  @Override
  public void setView(IFormView formView) {
    super.setView(formView);
    // The null check keeps a single util per plugin instance even if setView runs again.
    if (null == funcPermTreeUtil) {
      funcPermTreeUtil = new FuncPermTreeUtil(getPageCache());//传入的pageCache
    }
  }

  @SuppressWarnings("unchecked")
  public void initializeTree(EventObject e) {
    TreeNode rootNode = null;
    try {
      Long curUserId = RequestContext.get().getCurrUserId();
      boolean isHrAdmin = AdminPermCache.isHrAdmin(curUserId);
      boolean isTopLevelAdmin = AdminPermCache.isTopLevelAdmin(curUserId);

      Map<String, Object> allFunPermTreeParaMap = new HashMap<>();
      allFunPermTreeParaMap.put("dimType", "bos_org");
      allFunPermTreeParaMap.put("dimDiffHide", "0");
      allFunPermTreeParaMap.put("filterBySysCloudApp", false);
      allFunPermTreeParaMap.put("fieldDrSpecialLeftTreeHide", true);
      // 既非组织人事管理员也非顶级管理员时，排除人力云应用
      allFunPermTreeParaMap.put("excludeHRApp", !isHrAdmin && !isTopLevelAdmin);
      List<String> dataBeanInfos = funcPermTreeUtil.getAllFuncPermTreeData(allFunPermTreeParaMap);

      Map<String, Map<String, List<String>>> dataResource = new HashMap<>(16);
      // processData fills dataResource in place, and the grouping is serialized right after so
      // later lazy loads read the same data from "bos_org".
      funcPermTreeUtil.processData(true, dataResource, dataBeanInfos);

      getPageCache().putBigObject("bos_org", SerializationUtils.toJsonString(dataResource));

      rootNode = ConstantsHelper.getTreeRootNode(true, ConstantsHelper.getAllDesc());
      rootNode.setIsOpened(true);
      TreeView tv = this.getControl("treeview");
      tv.addNode(rootNode);

      // Passing false labels the cloud nodes without numbers at first, whatever the current
      // shownum value is.
      funcPermTreeUtil.createCloudNodes(rootNode, dataResource, false);

      tv.focusNode(rootNode);
      // The simulated click on the root node makes the list follow the new tree straight away.
      tv.treeNodeClick(rootNode.getParentid(), rootNode.getId());

      // refreshNode later restores the tree from this cached root.
      getPageCache().putBigObject("treeview", SerializationUtils.toJsonString(rootNode));
    } catch (Exception ex) {
      this.getView().showErrorNotification(ex.getMessage());
      return;
    }

    this.getTreeModel().setRoot(rootNode);
    this.getTreeModel().setCurrentNodeId(rootNode.getId());
    this.getView().setVisible(Boolean.FALSE, "cardview");
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // 加载 树节点查询监听
    TreeView treeview = this.getControl("treeview");
    if (treeview != null) {
      treeview.addTreeNodeQueryListener(this);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void queryTreeNodeChildren(TreeNodeEvent e) {
    TreeView tv = (TreeView) e.getSource();
    String nodeId = (String) e.getNodeId();

    switch (tv.getKey()) {
      case "treeview":
        boolean showNum = (boolean)getModel().getValue("shownum");
        Map<String, Map<String, List<String>>> dataResource = SerializationUtils.fromJsonString(
            getPageCache().getBigObject("bos_org"), Map.class);

        funcPermTreeUtil.commonAddNode(tv, nodeId, dataResource, showNum);
        break;
      default:
        break;
    }
  }

  @Override
  public void treeNodeClick(TreeNodeEvent evt) {
    super.treeNodeClick(evt);
    String nodeId = (String) evt.getNodeId();
    TreeView tv = (TreeView)evt.getSource();
    String key = tv.getKey();
    if (Objects.equals("treeview", key)) {
      // Only clicks on the main tree are remembered, and the saved id takes priority over the tree
      // control's state in getFocusNodeId.
      getPageCache().put(FOCUSNODEID_FLAG, nodeId);
    }
  }

  /**
   * 根据当前焦点节点（云、应用或实体）构造列表过滤条件
   */
  protected QFilter nodeClickFilter() {
    // Every branch except the one for an empty focus id keeps this non-system condition.
    QFilter filter = new QFilter("issystem", "=", "0");
    String focusNodeId = getFocusNodeId();
    // An id equal to zero is used as a condition that matches no rows when no node is focused.
    QFilter noDataQfilter = new QFilter("id", "=", 0L);
    if (StringUtils.isEmpty(focusNodeId)) {
      return noDataQfilter;
    }

    // "-1" is the root node id, and the root shows all non-system schemes.
    if (Objects.equals("-1", focusNodeId)) {
      return filter;
    }

    if (focusNodeId.startsWith("cloud#")) {
      String[] permInfoFromNodeId =
          PermCommonUtil.getPermInfoFromNodeId("cloud#", focusNodeId);
      // If the parsed node info is empty, the filter stays on the system flag alone and the list
      // is not narrowed to the cloud.
      if (null != permInfoFromNodeId && !Objects.equals(0, permInfoFromNodeId.length) && !StringUtils.isEmpty(permInfoFromNodeId[0])) {
        // Element 0 is the cloud id, which is expanded to every entity under it. If the cloud has
        // no entities, this adds an "in" condition over an empty set.
        Set<String> entNumSet = getEntNumSetByNode(permInfoFromNodeId[0], "cloud#");
        if (null == filter) {
          filter = new QFilter("ent", "in", entNumSet);
        } else {
          filter = filter.and(new QFilter("ent", "in", entNumSet));
        }
      }
    } else if (focusNodeId.startsWith("app#")) {
      String[] permInfoFromNodeId =
          PermCommonUtil.getPermInfoFromNodeId("app#", focusNodeId);
      if (null != permInfoFromNodeId && !Objects.equals(0, permInfoFromNodeId.length) && !StringUtils.isEmpty(permInfoFromNodeId[0])) {
        // Element 0 is the app id, which is expanded in the same way to the entities that have
        // this app.
        Set<String> entNumSet = getEntNumSetByNode(permInfoFromNodeId[0], "app#");
        if (null == filter) {
          filter = new QFilter("ent", "in", entNumSet);
        } else {
          filter = filter.and(new QFilter("ent", "in", entNumSet));
        }
      }
    } else if (focusNodeId.startsWith("entity#")) {
      String[] permInfoFromNodeId =
          PermCommonUtil.getPermInfoFromNodeId("entity#", focusNodeId);
      // For entity nodes, element 1 of the parsed info is the entity number, and the list is
      // matched to that single entity.
      if (null != permInfoFromNodeId && !Objects.equals(0, permInfoFromNodeId.length) && !StringUtils.isEmpty(permInfoFromNodeId[1])) {
        if (null == filter) {
          filter = new QFilter("ent", "=", permInfoFromNodeId[1]);
        } else {
          filter = filter.and(new QFilter("ent", "=", permInfoFromNodeId[1]));
        }
      }
    }
    return filter;
  }

  /**
   * Collects the entity numbers whose cloud id (position 2) or app id (position 5) equals the
   * given id, depending on type. Any other type adds nothing. For example, with type "app#" and id
   * "A1", a value whose fields 5 and 6 are "A1" and "ent_x" adds "ent_x". The set drops
   * duplicates.
   */
  private Set<String> getEntNumSetByNode(String cloudIdOrAppId, String type) {
    Set<String> set = new HashSet<>(8);
    if (StringUtils.isEmpty(cloudIdOrAppId)) {
      return set;
    }
    Map<String, String> allPermNodeInfoMap = funcPermTreeUtil.getAllPermNodeInfoMap();
    Collection<String> values = allPermNodeInfoMap.values();
    if (null != values && !values.isEmpty()) {
      for (String value : values) {
        String[] arr = value.split("    ");
        String cloudId =  arr[2];
        String appId =  arr[5];
        String entityNum = arr[6];
        if (Objects.equals("cloud#", type) && Objects.equals(cloudIdOrAppId, cloudId)) {
          set.add(entityNum);
        } else if (Objects.equals("app#", type) && Objects.equals(cloudIdOrAppId, appId)) {
          set.add(entityNum);
        }
      }
    }
    return set;
  }

  /**
   * Uses the id saved by treeNodeClick first, and falls back to the tree control's own focus state
   * when nothing has been saved yet.
   */
  private String getFocusNodeId() {
    String focusNodeId = getView().getPageCache().get(FOCUSNODEID_FLAG);
    if (StringUtils.isEmpty(focusNodeId)) {
      TreeView tv = this.getControl("treeview");
      focusNodeId = tv.getTreeState().getFocusNodeId();
    }
    return focusNodeId;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void search(SearchEnterEvent evt) {
    super.search(evt);
    Search source = (Search) evt.getSource();
    String key = source.getKey();
    String text = evt.getText();
    boolean showNum = (boolean)getModel().getValue("shownum");

    if ("searchap".equals(key)) {
      if (StringUtils.isBlank(text)) {
        getPageCache().removeBigObject("allFuncPermTreeSearchMode");
        TreeView tv = this.getControl("treeview");
        funcPermTreeUtil.initFuncPermLeftTree(tv, "bos_org", showNum);

        TreeNode rootNode = ConstantsHelper.getTreeRootNode(true, ConstantsHelper.getAllDesc());
        rootNode.setIsOpened(true);
        tv.focusNode(rootNode);
        tv.treeNodeClick(rootNode.getParentid(), rootNode.getId());
      } else {
        Map<String, String> allPermNodeInfoMap = funcPermTreeUtil.getAllPermNodeInfoMap();
        Map<String, String> entityAssignablePermItemMap = funcPermTreeUtil.getEntityAssignablePermItemMap();
        Map<String, String> permItemIdNumberMap = funcPermTreeUtil.getPermItemIdNumberMap();
        Collection<String> values = allPermNodeInfoMap.values();
        List<String> searchInfos = new ArrayList<>(100);
        for (String value : values) {
          String[] arr = value.split("    ");
          String entityName = arr[7];
          String entityNum = arr[6];
          // An entity matches when its name contains the text, or, while numbers are shown, when
          // its number equals the text exactly.
          if (entityName.contains(text) || (showNum && entityNum.equals(text))) {
            String permItemStr = entityAssignablePermItemMap.get(entityNum);
            // Entities with no assignable permission items produce no entries, so they never
            // appear in search results.
            if (StringUtils.isNotEmpty(permItemStr)) {
              String[] permItemIdArr = permItemStr.split(",");
              for (String permItemId : permItemIdArr) {
                if (!StringUtils.isEmpty(permItemId)) {
                  String permItemNum = permItemIdNumberMap.get(permItemId);
                  // Each entry is the node value with the permission item number and id appended,
                  // so positions 0 to 7 stay readable by rebuildTree. An entity with three item
                  // ids yields three entries.
                  searchInfos.add(String.join("    ", value, permItemNum, permItemId));
                }
              }
            }
          }
        }
        getPageCache()
            .putBigObject("allFuncPermTreeSearchMode", SerializationUtils.toJsonString(searchInfos));
        rebuildTree("treeview", searchInfos, true);
      }
    }
  }

  /**
   * Builds a fully opened tree of clouds, apps and entities from the search entries. Existing
   * cloud and app nodes are reused by id, and the root is clicked at the end.
   */
  private void rebuildTree(String treeView, List<String> searchInfos, boolean funcPermTree) {
    TreeNode rootNode = null;
    TreeView tv = null;
    switch (treeView) {
      case "treeview":
        rootNode = ConstantsHelper.getTreeRootNode(false, ConstantsHelper.getAllDesc());
        rootNode.setIsOpened(true);
        tv = this.getControl("treeview");
        // All previous nodes are removed before the new root is added, so results from an earlier
        // search never mix with new ones.
        tv.deleteAllNodes();
        tv.addNode(rootNode);

        Map<String, String> cloudNameMap = funcPermTreeUtil.getCloudNameMap();
        Map<String, String> appNameMap = funcPermTreeUtil.getAppNameMap();
        Map<String, String> entityNumNameMap = funcPermTreeUtil.getEntityNumNameMap();
        boolean showNum = (boolean)getModel().getValue("shownum");
        if (!CollectionUtils.isEmpty(searchInfos)) {
          String lastKey = "";
          String lastEntityNode = "";
          TreeNode cloudNode = null;
          TreeNode appNode = null;
          TreeNode entityNode = null;
          String entityNodeId = "";
          for (String searchInfo : searchInfos) {
            String[] arr = searchInfo.split("    ");
            String cloudId = arr[2];
            // Entries for this one cloud id are left out of the rebuilt tree.
            if ("2HGKCE94QELW".equals(cloudId)) {
              continue;
            }
            String appId = arr[5];
            String entityNum = arr[6];
            String curKey = cloudId + '_' + appId + '_' + entityNum;
            // Consecutive entries with the same cloud, app and entity, such as the per-item
            // entries that search adds for one entity, are handled only once.
            if (!lastKey.equals(curKey)) {
              lastKey = curKey;
              String cloudNodeId = "cloud#" + cloudId;
              cloudNode = rootNode.getTreeNode(cloudNodeId);
              if (cloudNode == null) {
                String cloudName = cloudNameMap.get(cloudId);
                if (StringUtils.isEmpty(cloudName)) {
                  cloudName = cloudId;
                }
                if (showNum) {
                  // While numbers are shown, a missing cloud number is displayed as "NotFound",
                  // for example "CloudName(NotFound)".
                  String cloudNumber = StringUtils.isEmpty(arr[1]) ? "NotFound" : arr[1];
                  cloudName = cloudName + '(' + cloudNumber + ')';
                }
                cloudNode = new TreeNode("-1", cloudNodeId, cloudName);
                cloudNode.setIsOpened(true);

                rootNode.addChild(cloudNode);
              }

              String appNodeId = "app#" + appId;
              appNode = cloudNode.getTreeNode(appNodeId);
              if (appNode == null) {
                String appName = appNameMap.get(appId);
                if (StringUtils.isEmpty(appName)) {
                  appName = appId;
                }
                if (showNum) {
                  String appNumber = StringUtils.isEmpty(arr[4]) ? "NotFound" : arr[4];
                  appName = appName + '(' + appNumber + ')';
                }
                appNode = new TreeNode(cloudNodeId, appNodeId, appName);
                appNode.setIsOpened(true);

                cloudNode.addChild(appNode);
              }

              entityNodeId = "entity#" + entityNum + '@' + appId;
              // When funcPermTree is true, an entity node id equal to the previous one is skipped.
              if (!lastEntityNode.equals("") && lastEntityNode.equals(entityNodeId) && funcPermTree) {
                continue;
              }
              lastEntityNode = entityNodeId;
              entityNode = appNode.getTreeNode(entityNodeId);
              if (entityNode == null) {
                String entityName = entityNumNameMap.get(entityNum);
                if (StringUtils.isEmpty(entityName)) {
                  // When no name is known, the entity number becomes the label and the number
                  // shown becomes "NotFound", giving "ent_x(NotFound)".
                  entityName = entityNum;
                  entityNum = "NotFound";
                }
                if (showNum) {
                  entityName = entityName + '(' + entityNum + ')';
                }
                // Entity node ids combine the entity number and the app id, so one entity under
                // two apps gets two separate nodes.
                entityNode = new TreeNode(appNodeId, entityNodeId, entityName);
                appNode.addChild(entityNode);
              }
            }
          }
        }

        tv.focusNode(rootNode);
        tv.treeNodeClick(rootNode.getParentid(), rootNode.getId());
        break;
      default:
        break;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    super.propertyChanged(e);
    String propName = e.getProperty().getName();
    if (Objects.equals("shownum", propName)) {
      getView().showLoading(
          new LocaleString(ResManager.loadKDString("正在加载...", "FieldPermSchemeTreeListPlugin_0", "bos-permission-formplugin")));

      boolean showNum = (boolean)getModel().getValue("shownum");
      Map<String, Map<String, List<String>>> dataResource = SerializationUtils.fromJsonString(
          getPageCache().getBigObject("bos_org"), Map.class);

      TreeView tv = this.getControl("treeview");
      tv.deleteAllNodes();

      TreeNode rootNode = ConstantsHelper.getTreeRootNode(true, ConstantsHelper.getAllDesc());
      rootNode.setIsOpened(true);
      tv.addNode(rootNode);

      funcPermTreeUtil.createCloudNodes(rootNode, dataResource, showNum);

      tv.focusNode(rootNode);
      tv.treeNodeClick(rootNode.getParentid(), rootNode.getId());

      this.getTreeModel().setRoot(rootNode);
      // The current node is taken from getFocusNodeId, which prefers the id saved in the page
      // cache over the tree state.
      this.getTreeModel().setCurrentNodeId(getFocusNodeId());

      Search search = this.getControl("searchap");
      // The search box is cleared because the rebuilt tree is the full tree, not a set of search
      // results.
      search.setSearchKey("");

      // The cache is updated so refreshNode restores the tree with the new labels.
      getPageCache().putBigObject("treeview", SerializationUtils.toJsonString(rootNode));

      // Clearing the changed flag keeps a toggle of shownum from marking the page as modified.
      this.getModel().setDataChanged(false);
      this.getView().hideLoading();
    }
  }

  @Override
  public void beforeShowBill(BeforeShowBillFormEvent e) {
    super.beforeShowBill(e);
    BillShowParameter bsp = (BillShowParameter)e.getParameter();

    if (bsp.getStatus() == OperationStatus.ADDNEW) {
      String focusNodeId = getFocusNodeId();
      if (StringUtils.isEmpty(focusNodeId) || Objects.equals("-1", focusNodeId)) {
        return;
      }
      if (!focusNodeId.startsWith("entity#")) {
        return;
      }

      String[] permInfoFromNodeId =
          PermCommonUtil.getPermInfoFromNodeId("entity#", focusNodeId);
      if (null == permInfoFromNodeId || Objects.equals(0, permInfoFromNodeId.length)) {
        return;
      }

      if (bsp.getCustomParams() == null) {
        // A map is created first so that the custom parameters set below have somewhere to go.
        bsp.setCustomParams(new HashMap<>());
      }
      String appId = permInfoFromNodeId[0];
      if (StringUtils.isNotEmpty(appId)) {
        bsp.setCustomParam("formShowCustomParam_appId", appId);
      }
      String entNum = permInfoFromNodeId[1];
      if (StringUtils.isNotEmpty(entNum)) {
        bsp.setCustomParam("formShowCustomParam_entityNum", entNum);
      }
    }
  }

  @Override
  public void refreshNode(RefreshNodeEvent e) {
    String treeJson = getPageCache().getBigObject("treeview");
    TreeNode rootNode = SerializationUtils.fromJsonString(treeJson, TreeNode.class);
    e.setNodeId(rootNode.getId());
    e.setChildNodes(rootNode.getChildren());

    super.refreshNode(e);
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs e) {
    super.beforeDoOperation(e);
    AbstractOperate op = (AbstractOperate)e.getSource();
    String operateKey = op.getOperateKey();
    if ("refresh".equals(operateKey) || "disable".equals(operateKey) || "enable".equals(operateKey)
        || "delete".equals(operateKey)) {
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs e) {
    super.afterDoOperation(e);
    String opKey = e.getOperateKey();
    if ("refresh".equals(opKey)) {
      TreeView tv = this.getControl("treeview");
      Map<String, Object> focusNode = tv.getTreeState().getFocusNode();
      // The focus state is a map, and its "id" and "parentid" entries identify the node that is
      // clicked again.
      String nodeId = (String)focusNode.get("id");
      // 焦点为云节点时重新加载其子节点
      if (nodeId.startsWith("cloud#")) {

        boolean showNum = (boolean)getModel().getValue("shownum");
        Map<String, Map<String, List<String>>> dataResource = SerializationUtils.fromJsonString(
            getPageCache().getBigObject("bos_org"), Map.class);

        funcPermTreeUtil.commonAddNode(tv, nodeId, dataResource, showNum);
      }
      String parentId = (String)focusNode.get("parentid");
      tv.treeNodeClick(parentId, nodeId);
    } else if (!"disable".equals(opKey) && !"enable".equals(opKey) && "delete".equals(opKey)) {
    }
  }
}
