package welbero.captainbd.model;

/**
 * One entry of the downloaded app list.
 */
public class NotifiableApp
{
	/**
	 * Public fields set directly. Strings stay null and priority stays 0 until assigned.
	 */
	public String appName;
	public String header;
	public String description;
	public String downloadUrl;
	public String iconUrl;
	public int priority;
}
