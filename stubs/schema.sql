-- Stand-in for the platform's metadata and permission databases: one in-memory H2 database for every DBRoute,
-- with only the tables and columns that the plug-ins' SQL and the stand-ins read.
CREATE TABLE t_stub_setting (fkey VARCHAR(100) PRIMARY KEY, fvalue VARCHAR(4000));
CREATE TABLE t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fseq INT);
CREATE TABLE t_meta_bizapp (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fseq INT,
  fbizcloudid VARCHAR(36), fmasterid VARCHAR(36), fdeploystatus CHAR(1) DEFAULT '2');
CREATE TABLE t_meta_appruntime (fid VARCHAR(36) PRIMARY KEY, fdeploystatus CHAR(1) DEFAULT '2', fusertype VARCHAR(50));
CREATE TABLE t_meta_entitydesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fbizappid VARCHAR(36));
CREATE TABLE t_meta_entitydesign_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(100));
CREATE TABLE t_meta_mainentityinfo (fid VARCHAR(100) PRIMARY KEY, fdentityid VARCHAR(36), fbizappid VARCHAR(36),
  fistemplate CHAR(1) DEFAULT '0', fmodeltype VARCHAR(50) DEFAULT 'BillFormModel');
CREATE TABLE t_meta_formdesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fbizappid VARCHAR(36),
  fentityid VARCHAR(36), fmasterid VARCHAR(36) DEFAULT ' ', fistemplate CHAR(1) DEFAULT '0',
  fmodeltype VARCHAR(50) DEFAULT 'BillFormModel', ftype CHAR(1) DEFAULT '0');
CREATE TABLE t_meta_entityfield (fentitynum VARCHAR(100), fkey VARCHAR(100), fname VARCHAR(100), ftype VARCHAR(20));
CREATE TABLE t_meta_entityoperation (fentitynum VARCHAR(100), fkey VARCHAR(100), ftype VARCHAR(100), fname VARCHAR(100));
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fusertype VARCHAR(50));
CREATE TABLE t_perm_permitem (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(100));
CREATE TABLE t_perm_functionperm (fdentitytypeid VARCHAR(36), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(36));
CREATE TABLE t_perm_bizobjapp (fbizappid VARCHAR(36), fbizobjid VARCHAR(100));
CREATE TABLE t_perm_alluserappent (fappid VARCHAR(36), fentitynum VARCHAR(100));
CREATE TABLE t_perm_userperm (fuserid BIGINT, fentitynum VARCHAR(100), fpermitemid VARCHAR(36));
CREATE TABLE t_perm_adminapp (fuserid BIGINT, fappid VARCHAR(36));
CREATE TABLE t_perm_adminsysperm (fuserid BIGINT, fappid VARCHAR(36), fentitynum VARCHAR(100), fpermitemid VARCHAR(36));
CREATE TABLE t_perm_operationrule (fid VARCHAR(36) PRIMARY KEY, foperationtype VARCHAR(100), foperationkey VARCHAR(100),
  frule CLOB, fispublic CHAR(1) DEFAULT '0', fispreset CHAR(1) DEFAULT '0', fbizobjectid VARCHAR(100), fbizappid VARCHAR(36));
CREATE TABLE t_perm_operationrule_l (fpkid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_perm_operationruleobj (fid VARCHAR(36) PRIMARY KEY, foperationruleid VARCHAR(36), fentitytypeid VARCHAR(100),
  fobjenabled CHAR(1) DEFAULT '1');
CREATE TABLE t_perm_mutex (fentity VARCHAR(100), fop VARCHAR(50), fdataid VARCHAR(36));
CREATE TABLE t_bd_log (fid IDENTITY PRIMARY KEY, ftype VARCHAR(20), fdata CLOB);
