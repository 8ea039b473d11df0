/*
 * Serializable base entity whose only member is a public int id.
 */
package www.haimeng.com.greedyghost.model;

import java.io.Serializable;

/**
 * 项目中所有的实体类的基类 Entry
 */
public class Entry implements Serializable {

	public int id;

}
