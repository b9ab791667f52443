package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A diagram holding an ordered list of diagram references that it moves through one at a time.
 * Request parameters and parameter mappings come from the active reference.
 */
public class XLayer extends XDiagram {

	private static final long serialVersionUID = 1800911289528789333L;

	/*
	 * For each layer, there can exist several referenced diagrams (XDiagramReference). However,
	 * only one of them is the active one (activeDiagram), i.e. the one that is presented to the
	 * user at runtime.
	 */
	private List<XDiagramReference> diagramReferences;
	private int activeDiagramReferenceIndex;
	private XDiagram activeDiagram;

	/**
	 * Creates an XLayer (layer diagram) that will hold several (possible different) diagrams
	 * referenced with the same layer name. Only one of these diagrams runs and is visualized
	 * in the Canvas at a time - the other diagrams may be changed to the active one. However,
	 * only one active diagram per XLayer is possible.
	 */
	public XLayer() {
		// Every layer built this way gets the same fixed name.
		this("layers_diagram");
	}

	/**
	 * Creates an XLayer with a name. As it extends XDiagram, it shall obey same rules for name.
	 * @param name The name of this layer.
	 */
	private XLayer(String name) {
		super(name);
		this.diagramReferences = new ArrayList<>();
		this.activeDiagramReferenceIndex = -1; // Means that no active diagram reference exists yet
		this.activeDiagram = null;
	}

	/**
	 * Creates a diagram reference to be potentially displayed in this layer.
	 * @param name The diagram name (mandatory).
	 * @param solution The name of the solution containing the diagram (optional).
	 * @param mappings Mappings from this layer parameter names to the referenced diagram parameter names (optional).
	 */
	public void createDiagramReference(String name, String solution, Map<String, String> mappings) {
		this.diagramReferences.add(new XDiagramReference(name, solution, mappings));
	
		// Only the first reference becomes active; later ones are appended without changing the
		// active index.
		if (this.activeDiagramReferenceIndex < 0)
			this.activeDiagramReferenceIndex = 0;
	}
	
	public XDiagramReference[] getAllDiagramReferences() {
		return (this.diagramReferences == null || this.diagramReferences.isEmpty() ? null : this.diagramReferences.toArray(new XDiagramReference[0]));
	}
	
	public XDiagramReference getActiveReference() throws XModelException {
		// This throws as long as no reference has been created.
		if (this.activeDiagramReferenceIndex < 0)
			throw new XModelException("Active diagram reference not set");

		return this.diagramReferences.get(this.activeDiagramReferenceIndex);
	}

	public boolean hasNextReference() {
		// True while the active index is below the last one; with three references, index 2 has no
		// next.
		return (this.activeDiagramReferenceIndex >= 0 && this.activeDiagramReferenceIndex < this.diagramReferences.size() - 1);
	}
	
	public XDiagramReference nextReference() throws XModelException {
		if (!this.hasNextReference())
			throw new XModelException("There is no next diagram reference");

		this.activeDiagramReferenceIndex++;

		return this.getActiveReference();
	}

	public boolean hasPreviousReference() {
		return (this.activeDiagramReferenceIndex > 0);
	}

	public XDiagramReference previousReference() throws XModelException {
		if (!this.hasPreviousReference())
			throw new XModelException("There is no previous diagram reference");

		this.activeDiagramReferenceIndex--;

		return this.getActiveReference();
	}

	public XDiagram getActiveDiagram() {
		return this.activeDiagram;
	}
	
	/**
	 * Sets the currently active diagram - the one that is running inside this layer.
	 * Do not forget to first create a diagram reference and then set the active diagram
	 * corresponding to that reference.
	 * @param activeDiagram The current active (cached) diagram.
	 * @throws XModelException In case there is no active XDiagramReference.
	 */
	public void setActiveDiagram(XDiagram activeDiagram) throws XModelException {
		// activeDiagram must be non-null. It is stored and linked to this layer before the
		// reference is looked up, so if no reference exists both steps are already done when the
		// exception is thrown.
		this.activeDiagram = activeDiagram;
		this.activeDiagram.setXLayer(this);
		// The active reference takes the diagram's title, which getPreviousTitle reads after
		// moving on to the next reference.
		this.getActiveReference().setTitle(activeDiagram.getTitle());
	}
	
	@Override
	public String getParameterMapping(String layerParameter) {
		String parameterMapping = null; 
		
		try {
			// Without an active reference the exception is printed, not thrown, and the name falls
			// back to itself.
			parameterMapping = this.getActiveReference().getParameterMapping(layerParameter);
		} catch (XModelException xModelExcpt) {
			xModelExcpt.printStackTrace();
		}

		// A missing mapping also yields the layer parameter name unchanged: with mappings {a=b},
		// "a" gives "b" and "c" gives "c".
		return (parameterMapping == null ? layerParameter : parameterMapping);
	}

	@Override
	public boolean isLayer() {
		return true;
	}

	@Override
	public void addRequestParameter(String name, String value) throws XModelException {
		// Request parameters live on each reference, so after nextReference or previousReference a
		// different set is read and written.
		this.getActiveReference().addRequestParameter(name, value);
	}

	@Override
	public String[] getRequestParameterNames() throws XModelException {
		return this.getActiveReference().getRequestParameterNames();
	}

	@Override
	public String getRequestParameter(String name) throws XModelException {
		return this.getActiveReference().getRequestParameter(name);
	}

	@Override
	public Map<String, String> getRequestParameters() throws XModelException {
		return this.getActiveReference().getRequestParameters();
	}

	public Map<String, String> getPreviousRequestParameters() throws XModelException {
		if (!this.hasPreviousReference())
			throw new XModelException("There is no previous layer to obtain its request parameters");

		// Reads the reference just before the active one, which requires the active index to be
		// above 0.
		return this.diagramReferences.get(this.activeDiagramReferenceIndex - 1).getRequestParameters();
	}

	public String getPreviousTitle() throws XModelException {
		if (!this.hasPreviousReference())
			throw new XModelException("There is no previous layer to obtain its title");

		return this.diagramReferences.get(this.activeDiagramReferenceIndex - 1).getTitle();
	}

	@Override
	public String[] validate() {
		// Only the active diagram is validated; with none set, null is returned.
		return (this.activeDiagram == null ? null : this.activeDiagram.validate());
	}

	public class XDiagramReference implements Serializable {

		private static final long serialVersionUID = -7143363936301209107L;

		private final String name;
		private final String solution;
		private String title;
		private final Map<String, String> parameterMappings;
		private Map<String, String> requestParameters;

		private XDiagramReference(String name, String solution, Map<String, String> mappings) {
			this.name = (name == null || name.trim().isEmpty() ? null : name.trim());
			this.solution = (solution == null || solution.trim().isEmpty() ? null : solution.trim());

			// The caller's map is copied entry by entry, so later changes to it do not affect this
			// reference. A null map stays null, and then every parameter maps to itself.
			this.parameterMappings = (mappings == null ? null : new HashMap<String, String>(mappings.size()));

			if (mappings != null) {
				String[] layerParameters = mappings.keySet().toArray(new String[0]);

				if (layerParameters != null) {
					for (String layerParameter : layerParameters)
						this.parameterMappings.put(layerParameter, mappings.get(layerParameter));
				}
			}

			this.requestParameters = new HashMap<String, String>();
		}

		public String getName() {
			return this.name;
		}

		public String getSolution() {
			return this.solution;
		}
		
		public String getTitle() {
			return this.title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}

		public boolean hasMappingFor(String layerParameter) {
			return (this.parameterMappings == null ? false : this.parameterMappings.containsKey(layerParameter));
		}

		public String getParameterMapping(String layerParameter) {			
			// With no mapping map the name is returned as is. With one, an absent key gives null,
			// which XLayer.getParameterMapping turns back into the name.
			return (this.parameterMappings == null ? layerParameter : this.parameterMappings.get(layerParameter));
		}

		public boolean hasParameterMappings() {
			return !(this.parameterMappings == null || this.parameterMappings.isEmpty());
		}

		public Map<String, String> getParameterMappings() {
			// Returns a copy, and a null map stays null.
			return (this.parameterMappings == null ? null : new HashMap<String, String>(this.parameterMappings));
		}

		public void addRequestParameter(String name, String value) {
			// A repeated name replaces the earlier value.
			this.requestParameters.put(name, value);
		}
		
		public String[] getRequestParameterNames() {
			return this.requestParameters.keySet().toArray(new String[0]);
		}

		public String getRequestParameter(String name) {
			return this.requestParameters.get(name);
		}
		
		public Map<String, String> getRequestParameters() {
			// Returns a new map, so changing it leaves the stored parameters unchanged.
			Map<String, String> reqParams = new HashMap<String, String>(this.requestParameters.size());
			String[] reqParamNames = this.getRequestParameterNames();
			
			if (reqParamNames != null) {
				for (String reqParamName : reqParamNames)
					reqParams.put(reqParamName, this.getRequestParameter(reqParamName));
			}

			return reqParams;
		}
	}
}
