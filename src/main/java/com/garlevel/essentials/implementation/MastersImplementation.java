/*
 * Serves master and dataset records from delimited text files in a folder named by the
 * configuration's filePath key. setConfiguration must be called before any reader, because each
 * one looks up that folder through the stored configuration. getMasterData turns a file into a
 * joined header string plus a Base64 body, and getDataSetValues turns one into a tree of row and
 * column DataNodes. The two checkUpdate methods compare the caller's timestamp with the file's
 * last-modified time and reread the file only when the two differ. getMasters returns one column
 * of masternames.csv as a comma-joined list.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.mastersmanagement.concrete.Master;
import com.garlevel.essentials.mastersmanagement.interfaces.MastersProvider;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.DataNode;
import com.garlevel.mcap.core.external.basic.entities.concrete.DataSet;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class MastersImplementation implements MastersProvider{
	/**
	 * Holds the configuration whose XML text supplies the filePath and searchMastersBy values.
	 */
	Configuration configuration;
	public APICallContext getAPICallContext() throws Exception
	{
		return null;
	}
	public void setAPICallContext(APICallContext apiCallContext) throws Exception
	{
		
	}
	public Configuration getConfiguration() throws Exception
	{
		return this.configuration;
	}
	public void setConfiguration(Configuration configuration) throws Exception
	{
		this.configuration = configuration;
	}
	public String getSolutionVersion() throws Exception
	{
		return null;
	}
	public String getAbstractionName() throws Exception
	{
		return null;
	}
	public String getIdentifier() throws Exception
	{
		return null;
	}
	/**
	 * Appending "x" and taking the parent gives the folder that filePath names when filePath ends
	 * with a separator, so "/data/" yields "/data". A name is accepted only if its canonical file,
	 * with ".." and links resolved, still lies under that folder. The name is joined directly onto
	 * filePath, so filePath needs a trailing separator for the file to land inside the folder.
	 */
	private static File resolveCsvFile(String filePath, String name) throws Exception
	{
		File baseDir = new File(filePath + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		File csvFile = new File(filePath + name + ".csv");
		if (!csvFile.getCanonicalFile().toPath().startsWith(baseDir.toPath()))
			throw new Exception("invalid name: " + name);
		return csvFile;
	}
	@Override
	public Master getMasterData(Master master) throws Exception
	{
		ArrayList<String> keys = new ArrayList<String>();
		String xpathExpression = "./*/Key[@name = 'filePath']";
		// Only the first Key element that matches the expression is used.
		String filePath = this.configuration.searchObjectGraph(xpathExpression,this.configuration.getConfigurationXmlText()).item(0).getTextContent();
		
		File csvFile = resolveCsvFile(filePath, master.getMasterName());
		BufferedReader br = null;
		String line = "";
		String csvSplitBy = master.getCsvSplitBy();
		StringBuffer csvContent = new StringBuffer("");
		// Starting at 1 makes the first line read the header.
		int linesRead = 1;
	
			br = new BufferedReader(new FileReader(csvFile));
			try {
			String lineSeparator = System.getProperty("line.separator");
			while ((line = br.readLine()) != null) {
				// The first line holds the column names
				if(linesRead==1)
				{
					// String.split takes a regular expression, so csvSplitBy must be a regex, for
					// example "\\|" for a literal bar.
					String [] columnNames = line.split(csvSplitBy);
					for(int i = 0;i<columnNames.length;i++){
						keys.add(columnNames[i]);
					}
				} else {
					csvContent.append(line).append(lineSeparator);
				}		
				linesRead++;
			}
			StringBuffer sb = new StringBuffer();
			for(Iterator<String> itr = keys.iterator();itr.hasNext();) {
				sb.append(itr.next());
				// the names are joined by the separator itself, so "\\|" joins them with "|"
				if(itr.hasNext())
					sb.append(csvSplitBy.replaceAll("\\\\(.)", "$1"));
			}
			
			master.setMasterHeaders(sb.toString());
			// This is the timestamp that checkUpdateForMaster later compares against the file.
			master.setMasterTimestamp(csvFile.lastModified());
			// getBytes uses the platform default charset.
			master.setMasterValues(Base64.encodeBase64String(csvContent.toString().getBytes()));
			master.setLineSeprator(Base64.encodeBase64String(System.getProperty("line.separator").getBytes()));
			csvContent = null;
			} finally {
			if (br != null) {
				br.close();
				br = null;
			}
			}
		
		return master;
	}
	@Override
	public Master checkUpdateForMaster(Master master) throws Exception
	{
		File file = null;
		Master updatedMaster =null;
		String xpathExpression = "./*/Key[@name = 'filePath']";
		String filePath = this.configuration.searchObjectGraph(xpathExpression,this.configuration.getConfigurationXmlText()).item(0).getTextContent();
		
		if(master.getMasterName()==null)
			throw new Exception("dataset-name can't be null");
		if(master.getMasterTimestamp()==null)
			throw new Exception("dataset-timestamp can't be null");
		
		
		final Long timeStamp = master.getMasterTimestamp();
		file=resolveCsvFile(filePath, master.getMasterName());
		// The Long is unboxed for the comparison. A stored 1000 against a file time of 2000
		// triggers a reread, which refills and returns the same master object that was passed in.
		if(timeStamp != file.lastModified())
		{
			updatedMaster=getMasterData(master);
			updatedMaster.setUpdated(true);
		}
		else{
			updatedMaster=master;
			updatedMaster.setUpdated(false);
		}
		return updatedMaster;
		
		
	}
	public DataSet getDataSetValues(DataSet dataset) throws Exception
	{
		Set<DataNode> childRowNodes = new HashSet<DataNode>();
		
		ArrayList keys = new ArrayList();
		String xpathExpression = "./*/Key[@name = 'filePath']";
		String filePath = this.configuration.searchObjectGraph(xpathExpression,this.configuration.getConfigurationXmlText()).item(0).getTextContent();
		try {
			File csvFile = resolveCsvFile(filePath, dataset.getName());
			BufferedReader br = null;
			String line = "";
			// Dataset files are always split on "~", whatever the caller passes.
			String csvSplitBy = "~";

			int linesRead = 1;
			int columnIndex = 0;

			try {
				br = new BufferedReader(new FileReader(csvFile));
				while ((line = br.readLine()) != null) {
					if(linesRead==1)
					{
						String [] columnNames = line.split(csvSplitBy);
						for(int i = 0;i<columnNames.length;i++){
							keys.add(columnNames[i]);
						}
						linesRead++;
					} else {
						String [] columnValues = line.split(csvSplitBy);
						DataNode rowData = new DataNode();
						Set<DataNode> childColumnNodes = new HashSet<DataNode>();
						// Value i is named after header i. A row with more values than headers
						// makes keys.get throw, which ends the read. Because split drops trailing
						// empty strings, a row such as "a~~" yields only one column node.
						for(int i = 0;i<columnValues.length;i++){
							DataNode columnNode = new DataNode();
							columnNode.setName(keys.get(i).toString());
							columnNode.setValue(columnValues[i]);
							columnNode.setChildNodes(null);
							columnNode.setParentNode(null);
							childColumnNodes.add(columnNode);
						}
						rowData.addChildNodes(childColumnNodes);
						// Rows are held in a HashSet, so the file's row order is not kept.
						childRowNodes.add(rowData);
						linesRead++;
					}
				}
				
				dataset.setTimeStamp(csvFile.lastModified());
				dataset.addChildNodes(childRowNodes);
				dataset.setDatasetId(dataset.getName());
				dataset.setState(null);
				// linesRead ends one above the number of lines read. A header plus three rows
				// gives 5, and 5 - 2 = 3 rows. An empty file gives -1.
				dataset.setNumberOfDataNodes(linesRead-2);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (br != null) {
					br.close();
					br = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return dataset;
	}	
	public DataSet checkUpdateForDataSet(DataSet dataset) throws Exception
	{
		
		File file = null;
		DataSet updatedDataSet=null;
		// Unlike the other methods, this one finds filePath with a path query and takes the first
		// result as a String.
		String filePath = (String) this.configuration.searchObjectGraph("configuratioNode/childConfigurationItems[@attributes[@attributeValue='filePath']]/textWithinNode").get(0);
		
		if(dataset.getName()==null)
			throw new Exception("dataset-name can't be null");
		if(dataset.getTimeStamp()==null)
			throw new Exception("dataset-timestamp can't be null");
		try{
			final Long timeStamp = dataset.getTimeStamp();
			file=resolveCsvFile(filePath, dataset.getName());
			if(timeStamp != file.lastModified())
			{
				updatedDataSet=getDataSetValues(dataset);
				updatedDataSet.setUpdated(true);
			}
			else{
				updatedDataSet=dataset;
				updatedDataSet.setUpdated(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return updatedDataSet;
	}
	
	@Override
	public StreamedResource getMasters() throws Exception
	{
		String values = "";
		String xpathExpression = "./*/Key[@name = 'filePath']";
		String filePath = this.configuration.searchObjectGraph(xpathExpression,this.configuration.getConfigurationXmlText()).item(0).getTextContent();
		try {
			// The file name is fixed and is not passed through resolveCsvFile.
			File csvFile = new File(filePath +  "masternames.csv");
			BufferedReader br = null;
			String line = "";
			String csvSplitBy = ",";

			int linesRead = 1;
			int columnIndex = 0;
			// searchMastersBy names the column whose values are listed, matched without regard to
			// case.
			xpathExpression = "./*/Key[@name = 'searchMastersBy']";
			String searchMastersBy = this.configuration.searchObjectGraph(xpathExpression,this.configuration.getConfigurationXmlText()).item(0).getTextContent();

			try {
				br = new BufferedReader(new FileReader(csvFile));
				while ((line = br.readLine()) != null) {
					// Lines count as header until the configured column is found
					if(linesRead==1)
					{
						String [] columnNames = line.split(csvSplitBy);
						for(int i = 0;i<columnNames.length;i++){
							if(columnNames[i].equalsIgnoreCase(searchMastersBy)){
								columnIndex = i;
								// columnIndex stays 0 until a header cell matches. Only a match
								// moves linesRead past 1, so later lines are read as values.
								linesRead++;
								break;
							}
						}
					} else {
						String [] columnValues = line.split(csvSplitBy);
						// Values are joined with commas and the first has no leading comma, so
						// rows "a" and "b" give "a,b".
						if(values.equalsIgnoreCase("")){
							values = values + columnValues[columnIndex];
						}else{
							values = values + "," + columnValues[columnIndex];
						}
					}		
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (br != null) {
					br.close();
					br = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		// The joined list is returned whole as a single string resource.
		return new StreamedResource(values);		
	}
	

	
}
