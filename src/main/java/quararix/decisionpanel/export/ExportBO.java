package quararix.decisionpanel.export;

/**
 * Carries one exported item: its data, size, background colour, order and identifiers, plus slide,
 * head and tail texts. The constructor sets only width, height, data and bgcolor. The other fields
 * stay null or 0 until their setters are called.
 */
public class ExportBO {

	private String data; //数据
	private int width; //宽度
	private int height; //高度
	private String bgcolor;//背景色.
	private int sequence;//序列
	private String chartId;//图表ID
	private String dashletId; //仪表板组件ID
	private String slideText;
	private String headText; //表头
	private String tailText; //表尾
	

	/**
	 * @return chartId
	 */
	public String getChartId() {
		return chartId;
	}
	/**
	 * SET　chartId
	 * @param chartId
	 */
	public void setChartId(String chartId) {
		this.chartId = chartId;
	}
	
	/**
	 * @return bgcolor
	 */
	public String getBgcolor() {
		return bgcolor;
	}
	/**
	 * SET　bgcolor
	 * @param bgcolor
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	
	/**
	 * 构造函数
	 */
	public ExportBO(int width, int height, String data, String bgcolor) {
		this.width = width;
		this.height = height;
		this.data = data;
		this.bgcolor = bgcolor;
	}
	
	/**
	 * @return height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * SET　height
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * @return data
	 */
	public String getData() {
		return data;
	}
	/**
	 * SET　data
	 * @param data
	 */
	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * @return sequence
	 */
	public int getSequence() {
		return sequence;
	}
	/**
	 * SET　sequence
	 * @param sequence
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	/**
	 * @return width
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * SET　width
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * @return dashletId
	 */
	public String getDashletId() {
		return dashletId;
	}
	/**
	 * SET　dashletId
	 * @param dashletId
	 */
	public void setDashletId(String dashletId) {
		this.dashletId = dashletId;
	}
	
	/**
	 * @return headText
	 */
	public String getHeadText() {
		return headText;
	}
	/**
	 * SET　headText
	 * @param headText
	 */
	public void setHeadText(String headText) {
		this.headText = headText;
	}
	
	/**
	 * @return tailText
	 */
	public String getTailText() {
		return tailText;
	}
	/**
	 * SET　tailText
	 * @param tailText
	 */
	public void setTailText(String tailText) {
		this.tailText = tailText;
	}
	
	/**
	 * @return slideText
	 */
	public String getSlideText() {
		return slideText;
	}
	/**
	 * SET　slideText
	 * @param slideText
	 */
	public void setSlideText(String slideText) {
		this.slideText = slideText;
	}

}
