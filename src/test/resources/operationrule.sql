-- Operation rule page: app A1 with entities bd_a and bos_billorgtpl, the permission app PA, user 1001 with every
-- rule permission, user 1002 with none, and stored rules R1 (private, linked and disabled), R2 (preset), R3 (public).
INSERT INTO t_stub_setting (fkey, fvalue) VALUES ('PermCommonUtil.isEnablePermLog', 'true');
INSERT INTO t_meta_bizcloud (fid, fnumber, fname, fseq) VALUES ('C1', 'FI', '财务云', 1);
INSERT INTO t_meta_bizapp (fid, fnumber, fname, fseq, fbizcloudid) VALUES ('A1', 'GL', '总账', 1, 'C1'), ('PA', 'perm', '权限', 2, 'C1');
INSERT INTO t_meta_entitydesign (fid, fnumber, fbizappid) VALUES ('E1', 'bd_a', 'A1'), ('E0', 'bos_billorgtpl', 'A1'),
  ('E2', 'bd_b', 'A1'), ('E3', 'bd_c', 'A1'), ('E4', 'bd_d', 'A1');
INSERT INTO t_meta_entitydesign_l (fid, flocaleid, fname) VALUES ('E1', 'zh_CN', '凭证'), ('E0', 'zh_CN', '模板'),
  ('E2', 'zh_CN', '单据B'), ('E3', 'zh_CN', '单据C'), ('E4', 'zh_CN', '单据D');
INSERT INTO t_meta_formdesign (fid, fnumber, fbizappid, fentityid) VALUES ('E1', 'bd_a', 'A1', 'E1'), ('E0', 'bos_billorgtpl', 'A1', 'E0'),
  ('F9', 'perm_operationrule_edit', 'PA', 'F9');
INSERT INTO t_meta_entityfield (fentitynum, fkey, fname, ftype) VALUES ('bd_a', 'billno', '单据编号', 'text'),
  ('bd_a', 'amount', '金额', 'decimal'), ('bos_billorgtpl', 'org', '组织', 'basedata');
INSERT INTO t_meta_entityoperation (fentitynum, fkey, ftype, fname) VALUES ('bd_a', 'audit', 'audit', '审核'),
  ('bd_a', 'audit2', 'audit', '二审'), ('bd_a', 'save', 'save', '保存');
INSERT INTO t_perm_userperm (fuserid, fentitynum, fpermitemid) VALUES (1001, 'perm_operationruleassign', '47156aff000000ac'),
  (1001, 'perm_operationruleassign', '4715a0df000000ac'), (1001, 'perm_operationruleassign', '4715e1f1000000ac');
INSERT INTO t_perm_operationrule (fid, foperationtype, foperationkey, frule, fispublic, fispreset, fbizobjectid, fbizappid) VALUES
  ('R1', 'audit', 'audit2', '{"filterRow":[{"fieldName":"billno","compareType":"67","value":["PZ"]}]}', '0', '0', 'bd_a', 'A1'),
  ('R2', 'save', '', '{"filterRow":[{"fieldName":"billno","compareType":"67","value":["X"]}]}', '0', '1', 'bd_a', 'A1'),
  ('R3', 'save', '', '{"filterRow":[{"fieldName":"org","compareType":"67","value":["1"]}]}', '1', '0', '', '');
INSERT INTO t_perm_operationrule_l (fpkid, fid, flocaleid, fname) VALUES ('L1', 'R1', 'zh_CN', '规则一'),
  ('L2', 'R2', 'zh_CN', '预置规则'), ('L3', 'R3', 'zh_CN', '公共规则');
INSERT INTO t_perm_operationruleobj (fid, foperationruleid, fentitytypeid, fobjenabled) VALUES ('O1', 'R1', 'bd_a', '0');
INSERT INTO t_perm_mutex (fentity, fop, fdataid) VALUES ('perm_operationrule', 'modify', 'R1');
