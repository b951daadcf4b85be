package com.sap.mobile.lib.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Implementations are expected to read fields back in the same order and format that write puts
 * them out.
 */
public interface IPersistable {

	/**
	 * Puts in the info to be persisted to the given BufferedWriter.
	 * 
	 * @param writer
	 */
	public void write(BufferedWriter writer);

	/**
	 * Takes the info from current position of the given BufferedReader.
	 * 
	 * @param reader
	 */
	public void read(BufferedReader reader);

}
