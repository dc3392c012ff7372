/*
 * Serializable bean for one reminder, filled through setters. The ID, content, content date,
 * remind time, status and type can be read back. The start date, end date, finish time and oid are
 * write-only here.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * 提醒: one task reminder of the task list (TASK_LIST rows), stored by RemindMrg (FinalDb table,
 * key id = taskId). type 1 产检, 2 疫苗, 3 其他; status 0 = not done (only these are armed);
 * rmdDt is "yyyy-MM-dd HH:mm:ss".
 */
public class RemindInfo implements Serializable {

	/**
	 * Keeping serialVersionUID fixed lets Java serialization read back instances written before
	 * compatible field changes; changing it makes previously serialized copies fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String con;
	private String conDt;
	private String rmdDt;
	private int status;
	private int type;
	private String rmdSDt;
	private String rmdEDt;
	private String fTime;
	private String oid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getConDt() {
		return conDt;
	}

	public void setConDt(String conDt) {
		this.conDt = conDt;
	}

	public String getRmdDt() {
		return rmdDt;
	}

	public void setRmdDt(String rmdDt) {
		this.rmdDt = rmdDt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRmdSDt(String rmdSDt) {
		this.rmdSDt = rmdSDt;
	}

	public void setRmdEDt(String rmdEDt) {
		this.rmdEDt = rmdEDt;
	}

	public void setFTime(String fTime) {
		this.fTime = fTime;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
