// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * An object of the content store. Properties that were not asked for are null.
 */
public class BaseClass implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private StoreIDProp storeID;
	private StringProp searchPath;
	private TokenProp defaultName;
	private MultilingualTokenProp name;
	private PolicyArrayProp policies;

	public StoreIDProp getStoreID()
	{
		return storeID;
	}

	public void setStoreID(StoreIDProp storeID)
	{
		this.storeID = storeID;
	}

	public StringProp getSearchPath()
	{
		return searchPath;
	}

	public void setSearchPath(StringProp searchPath)
	{
		this.searchPath = searchPath;
	}

	public TokenProp getDefaultName()
	{
		return defaultName;
	}

	public void setDefaultName(TokenProp defaultName)
	{
		this.defaultName = defaultName;
	}

	public MultilingualTokenProp getName()
	{
		return name;
	}

	public void setName(MultilingualTokenProp name)
	{
		this.name = name;
	}

	public PolicyArrayProp getPolicies()
	{
		return policies;
	}

	public void setPolicies(PolicyArrayProp policies)
	{
		this.policies = policies;
	}
}
