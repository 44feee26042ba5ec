package com.telvivo.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder that holds pictures.
 */
public class FileTraversal {
	public String filename;
	public String filepath;
	public List<String> filecontent = new ArrayList<String>();
}
