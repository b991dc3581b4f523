/*
 * Derives file names from the stored image, thumbnail and raw paths, and builds a large-image URL
 * by inserting _960x640 before the extension of baseUrl.
 */
package app.ui;

public class ImageUrls  
{
	private String baseUrl;
	private String imageUrl;
	private String thumbUrl;
	private String rawPath;
	public String getFileName()
	{
		if(getLargeUrl()==null || getLargeUrl().isEmpty())
			return null;
		String extension = getLargeUrl().substring(getLargeUrl().lastIndexOf("."), getLargeUrl().length());
		// For .../pic_960x640.jpg this returns pic_960x640.jpg.
		return getLargeUrl().substring(getLargeUrl().lastIndexOf("/") + 1, getLargeUrl().lastIndexOf(".")) + extension;
	}
	public String getLargeUrl()
	{
		try
		{
			String extension = baseUrl.substring(baseUrl.lastIndexOf("."), baseUrl.length()); 
			// Example: .../pic.jpg becomes .../pic_960x640.jpg. A null baseUrl, or one with no
			// dot, throws inside the try and yields an empty string.
			return baseUrl.substring(0,baseUrl.lastIndexOf(".")) + "_960x640" + extension ;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public String getThumbUrl()
	{
		return thumbUrl;
	}
	public String getImageUrl()
	{
		return imageUrl;
	}
	public String getThumbFile()
	{
		if(getThumbUrl()==null || getThumbUrl().isEmpty())
			return null;
		// Unlike getRawName, this keeps the leading slash: .../t/x.png gives /x.png.
		return getThumbUrl().substring(getThumbUrl().lastIndexOf("/"), getThumbUrl().length());
	}
	public String getImageFile()
	{
		if(getImageUrl()==null || getImageUrl().isEmpty())
			return null;
		return getImageUrl().substring(getImageUrl().lastIndexOf("/"), getImageUrl().length());
	}
	public String getRawPath()
	{
		return rawPath;
	}
	public String getRawName()
	{
		if(getRawPath()==null || getRawPath().isEmpty())
			return null;
		return getRawPath().substring(getRawPath().lastIndexOf("/"), getRawPath().length()).replace("/", "");
	}
}
