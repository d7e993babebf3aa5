/*
 * Holds the user returned by GetBeansService.GetUserInfo; each field is "" when the reply lacks
 * it.
 */
package app.ui.javabean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	/**
	 * hashcode and uid are the pair that the like and favorite posts in NetUtil send after the
	 * action field.
	 */
	private String hashcode;
	private String email;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHashcode() {
		return hashcode;
	}

	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
