/*
 * Callback for a builder that has finished one metadata object.
 */
package se.dravedex.core.builders;

public interface NZXmlMetadataGroupBuildListener {
	public abstract void metadataBuildingCompleted (NZXmlMetadataBuilder builder, NZXmlMetadata metadata);
}
