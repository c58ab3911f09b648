// Stand-in for the maker's SQL library (not served): opens JDBC connections.
package com.eltelor.common.sql;

import java.sql.Connection;
import java.sql.DriverManager;

public class SQL {
	public static Connection getConnection(ConnectionParams cp) throws Exception {
		if (cp.getJDBCDriver() != null)
			Class.forName(cp.getJDBCDriver());
		return DriverManager.getConnection(cp.getUrl(), cp.getUserName(), cp.getPassword());
	}

	/** Connects to the PostgreSQL database inst on host:port. */
	public static Connection getConnection(String usr, String pass, String host, int port, String inst) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + inst, usr, pass);
	}
}
