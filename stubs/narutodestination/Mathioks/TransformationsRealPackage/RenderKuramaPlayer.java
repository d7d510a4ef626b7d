// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderKuramaPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderKuramaPlayer extends RenderBijuuBase { }
