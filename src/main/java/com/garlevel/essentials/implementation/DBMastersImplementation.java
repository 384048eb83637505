/*
 * Serves master datasets from a relational database over JDBC, reading connection details and the
 * table name from the configuration XML given to setConfiguration, which must be called first.
 * getMasters lists the MASTERNAME values of the master list table. getMasterData checks a name
 * against that table, then uses the name as the table to read, filling the master's headers,
 * newest last_modified value and URL-encoded rows. checkUpdateForMaster compares a client
 * timestamp with that newest value and calls getMasterData only when the database is newer. Each
 * method opens its own connection and closes it in finally.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.mastersmanagement.concrete.Master;
import com.garlevel.essentials.mastersmanagement.interfaces.MastersProvider;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBMastersImplementation implements MastersProvider {
	/**
	 * Every data method reads this without a null check, so it must hold the configuration before
	 * they run.
	 */
	Configuration configuration;
	
	public APICallContext getAPICallContext() throws Exception {
		return null;
	}

	public void setAPICallContext(APICallContext apiCallContext)
			throws Exception {
		
	}

	public Configuration getConfiguration() throws Exception {
		
		return configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration=configuration;
		
	}

	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}

	public String getIdentifier() throws Exception {
		return null;
	}

	@Override
	public Master getMasterData(Master master) throws Exception {
		StringBuffer sb=new StringBuffer();
		Connection conn = null;
		try{
		String totalAttributes=null;
		String mode=null,id=null,masterValues=null,timeStamp=null;
		String dbUrl=null,tableName=null,driverName=null, dbUserName=null, dbPassword=null;
		Statement stmt = null;
		String sql = null;
		ResultSet rs = null;
		Long timeStampFromDB=null;
		StringBuffer dbContent=new StringBuffer("");
		String xPath = "./*/Key[@name = 'dbUrl']";
		// Each key is looked up by its name attribute on a child element of the configuration root
		// and then trimmed; every key read here is expected to exist.
		dbUrl = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbName']";
		xPath = "./*/Key[@name = 'dbDriverName']";
		driverName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'tableName']";
		tableName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbUserName']";
		dbUserName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbPassword']";
		dbPassword = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'totalattributes']";
		totalAttributes = configuration.searchObjectGraph(xPath,configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath= "./*/Key[@name = 'mode']";
		mode = configuration.searchObjectGraph(xPath,configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath= "./*/Key[@name = 'id']";
		id = configuration.searchObjectGraph(xPath,configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath= "./*/Key[@name = 'mastervalues']";
		masterValues = configuration.searchObjectGraph(xPath,configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath= "./*/Key[@name = 'timestamp']";
		timeStamp = configuration.searchObjectGraph(xPath,configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		// Headers are mode, id, mastervalues and timestamp joined by the master's CSV separator.
		// With "," and values m, k, v, t this gives "m,k,v,t". The separator is given as a regular
		// expression for the receiver's split, so an escaped one such as "\\|" is written as "|".
		String separator = master.getCsvSplitBy().replaceAll("\\\\(.)", "$1");
		sb.append(mode);
		sb.append(separator);
		sb.append(id);
		sb.append(separator);
		sb.append(masterValues);
		sb.append(separator);
		sb.append(timeStamp);
				
		// totalattributes sets how many leading columns of each row are copied, starting at column
		// 1; a value above the table's column count makes getString fail.
		int totalColumns=Integer.parseInt(totalAttributes);		
		// Loading the driver class by its configured name registers it with DriverManager before
		// the connection is opened.
		Class.forName(driverName);
		conn = DriverManager.getConnection(dbUrl,dbUserName,dbPassword);
		stmt = conn.createStatement();
		// The master name is checked against the master list table before it is concatenated into
		// SQL as a table name; an unknown name throws.
		String masterTable = resolveMasterTable(conn, tableName, master.getMasterName());
		// Only the newest last_modified row is read, and the column must hold a number in text
		// form because it is parsed with Long.valueOf; an empty table leaves the timestamp null.
		sql = "select last_modified from " + masterTable + " order by last_modified desc limit 1";
		rs = stmt.executeQuery(sql); 
		if (rs.next()) {
			timeStampFromDB =Long.valueOf(rs.getString("last_modified"));
		}
		sql = "select * from " + masterTable;
		// Running a new query on stmt closes the previous result set, which has already been read.
		rs = stmt.executeQuery(sql); 
		while (rs.next()) {
			for(int i=0;i<totalColumns;i++){
				if(i>0) dbContent.append(separator);
				// JDBC columns are numbered from 1, hence i+1; with totalattributes 3 and
				// separator "," a row a, b, c becomes "a,b,c".
				dbContent.append(rs.getString(i+1));
			}
			// Each row ends with a newline, and its column values are joined by the separator.
			dbContent.append("\n");
		}
		master.setMasterTimestamp(timeStampFromDB);
	    master.setMasterHeaders(sb.toString());
		// The whole block is URL-encoded with the platform default charset, so spaces become "+"
		// and newlines become "%0A".
		master.setMasterValues(URLEncoder.encode(dbContent.toString()));
    }catch(Exception e){
		e.printStackTrace();
		// The exception is printed and rethrown unchanged, and finally still closes the
		// connection.
		throw e;
    }finally{
		if(conn != null) conn.close();
    }
	return master;
	}

	@Override
	public Master checkUpdateForMaster(Master master) throws Exception {
		Long timeStamp=null;
		Master updatedMaster=null;
		// Name and timestamp are both required before any database work; if either is missing, the
		// method fails fast with a plain Exception.
		if(master.getMasterName()==null){
			 throw new Exception("dataset-name can't be null");
		}
		if(master.getMasterTimestamp()==null){
			 throw new Exception("dataset-timestamp can't be null");
		}
		Connection conn = null;
		try{
		String dbUrl=null,dbName=null,tableName=null,driverName=null, dbUserName=null, dbPassword=null;
		Statement stmt = null;
		String sql = null;
		ResultSet rs = null;
		Long timeStampFromDB=null;
		String xPath = "./*/Key[@name = 'dbUrl']";
		dbUrl = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbName']";
		dbName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbDriverName']";
		driverName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'tableName']";
		tableName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbUserName']";
		dbUserName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		xPath = "./*/Key[@name = 'dbPassword']";
		dbPassword = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
		Class.forName(driverName);
		conn = DriverManager.getConnection(dbUrl,dbUserName,dbPassword);
		stmt = conn.createStatement();
		String masterTable = resolveMasterTable(conn, tableName, master.getMasterName());
		// This is the same lookup as in getMasterData, but it selects every column of the newest
		// row; only last_modified is used.
		sql = "select * from " + masterTable + " order by last_modified desc limit 1";
		rs = stmt.executeQuery(sql); 
		timeStamp=master.getMasterTimestamp();
		// If the table has no rows, updatedMaster stays null and null is returned.
		if (rs.next()) {
		   timeStampFromDB=Long.valueOf(rs.getString("last_modified"));
		   // Only strictly older client data triggers a reload: timestamp 100 against 120 calls
		   // getMasterData and marks the master updated, while 120 against 120 returns the same
		   // master marked not updated.
		   if(timeStamp<timeStampFromDB){
			   // getMasterData opens a second connection while this one is still open, and it
			   // fills and returns the same master object.
			   updatedMaster=getMasterData(master);
			   updatedMaster.setUpdated(true);
		   }else{
			   updatedMaster=master;
			   updatedMaster.setUpdated(false);
		   }
		}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(conn != null) conn.close();
		}
		return updatedMaster;
	}

	@Override
	public StreamedResource getMasters() throws Exception {
		String values="";
		Connection conn = null;
		try{
			String dbUrl=null,dbName=null,tableName=null,driverName=null, dbUserName=null, dbPassword=null;
			Statement stmt = null;
			String sql = null;
			ResultSet rs = null; 
			String xPath = "./*/Key[@name = 'dbUrl']";
			dbUrl = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			xPath = "./*/Key[@name = 'dbName']";
			dbName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			xPath = "./*/Key[@name = 'dbDriverName']";
			driverName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			xPath = "./*/Key[@name = 'tableName']";
			tableName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			xPath = "./*/Key[@name = 'dbUserName']";
			dbUserName = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			xPath = "./*/Key[@name = 'dbPassword']";
			dbPassword = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			Class.forName(driverName);
			conn = DriverManager.getConnection(dbUrl,dbUserName,dbPassword);
			stmt = conn.createStatement();
			// Here tableName is read directly as the list of masters, not as a master's own table.
			sql = "select * from " + tableName;
			rs = stmt.executeQuery(sql); 
			while(rs.next()){
				// Names are comma-joined, so rows A, B, C give "A,B,C", and no rows give an empty
				// resource.
				if(values.equalsIgnoreCase(""))
					values+=rs.getString("MASTERNAME");
				else
					values=values +","+rs.getString("MASTERNAME");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		finally{
			if(conn != null) conn.close();
		}
		return new StreamedResource(values);
	}

	private String resolveMasterTable(Connection conn, String tableName, String masterName) throws Exception {
		// Only the master list table name from configuration is concatenated; the master name goes
		// through a bound parameter.
		PreparedStatement ps = conn.prepareStatement("select MASTERNAME from " + tableName + " where MASTERNAME = ?");
		try {
			ps.setString(1, masterName);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new Exception("unknown dataset-name");
			}
			// The validated name is returned unchanged, and the callers use it as the master's
			// table name.
			return masterName;
		} finally {
			// Closing the statement also closes its result set, on both the return path and the
			// throw path.
			ps.close();
		}
	}

}
