// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderGyukiFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderGyukiFPlayer extends RenderBijuuBase { }
