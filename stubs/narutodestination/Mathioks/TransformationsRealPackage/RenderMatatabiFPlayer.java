// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderMatatabiFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderMatatabiFPlayer extends RenderBijuuBase { }
