-- Stand-in for the host's own tables: the columns that the module reads and writes.
create table t_module_version (c_module varchar(255) not null primary key, c_version varchar(50) not null);
create table t_restree (c_resid varchar(255) not null primary key, c_resname varchar(1000), c_resalias varchar(1000),
  c_resdesc varchar(1000), c_pid varchar(255), c_restype varchar(255), c_order integer, c_perm clob, c_extended clob,
  c_created timestamp, c_lastmodified timestamp, c_image varchar(1000), c_status varchar(50));
create table t_funclist (c_funcid varchar(255) not null primary key, c_funcname varchar(1000), c_funcalias varchar(1000),
  c_funcdesc varchar(1000), c_sysid varchar(255), c_pfuncid varchar(255));
create table t_role (c_roleid varchar(255) not null primary key, c_rolename varchar(1000));
create table t_role_func (c_roleid varchar(255) not null, c_funcid varchar(255) not null);
create table t_systemconfig (c_key varchar(255) not null primary key, c_value varchar(4000), c_desc varchar(1000));
create table t_userconfig (c_userid varchar(255) not null, c_key varchar(255) not null, c_value varchar(4000),
  primary key (c_userid, c_key));
create table t_myfavorite (c_id varchar(255) not null primary key, c_userid varchar(255), c_realresid varchar(255),
  c_restype varchar(255));
create table t_publish_theme (c_id varchar(255) not null primary key, c_name varchar(1000), c_description varchar(1000),
  c_groupids clob);
create table t_publish_catalog (c_id varchar(255) not null primary key, c_catid varchar(255), c_themeid varchar(255));
create table t_bizview (c_viewid varchar(255) not null primary key, c_viewdefine clob);
create table t_parameter (c_paramid varchar(255) not null primary key, c_paramname varchar(1000), c_paramalias varchar(1000),
  c_datatype varchar(50), c_defaulttype varchar(50), c_defaultvalue clob, c_standbytype varchar(50), c_standbyvalue clob,
  c_roottype varchar(50), c_rootvalue clob, c_datasourceid varchar(255), c_componenttype varchar(50), c_componentdefine clob);
create table t_chart (c_chartid varchar(255) not null primary key, c_resid varchar(255), c_define clob);
create table t_report (c_reportid varchar(255) not null primary key, c_content clob);
create table t_offline_param (c_pageid varchar(255) not null primary key, c_value clob);
create table t_upload_image (c_name varchar(255) not null primary key, c_content blob);
insert into t_role (c_roleid, c_rolename) values ('ADMINS', 'ADMINS');
insert into t_role (c_roleid, c_rolename) values ('USERS', 'USERS');
